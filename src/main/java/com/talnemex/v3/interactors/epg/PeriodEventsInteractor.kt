/*
 * Loads the raw events of a channel over a time span. Network info supplies the region, and each
 * calendar day is requested separately. The day results are merged and paired with the channel's
 * blackout intervals to build RawEventItems. Events that RawEventItem.create rejects are dropped.
 */
package com.talnemex.v3.interactors.epg

import com.talnemex.api.Api
import com.talnemex.cache.BlackoutsCache
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.tv.guide.core.schedule.EventsParams
import com.talnemex.v3.dto.NetworkInfoDto
import com.talnemex.v3.dto.ProgramEventDto
import com.talnemex.v3.entities.NetworkInfoCache
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.RawEventItem
import rx.Single

class PeriodEventsInteractor : SingleUseCase<List<RawEventItem>, EventsParams> {
    private val api = Api()

    // Loads the events of every day in the range and waits for all of them
    private fun loadDayEvents(start: Day, end: Day, params: EventsParams, dto: NetworkInfoDto) =
            start.rangeWith(end)
                .toList()
                .map { day ->
                    api.eventsByDay(params.channelId, day.middleOfTheDay, dto.regionUid)
                }.let { Single.zip(it) { mergeDayResults(it) } }

    /**
     * Single.zip passes the day results as Array<Any>, so each one is cast back to a list.
     * distinct removes events that were returned by more than one day request.
     */
    private fun mergeDayResults(results: Array<Any>): List<ProgramEventDto> =
            results
                    .flatMap {
                        @Suppress("UNCHECKED_CAST")
                        (it as List<ProgramEventDto>)
                    }
                    .distinct()

    override fun execute(params: EventsParams): Single<List<RawEventItem>> {
        // The span runs from the day holding endsAfter to the day holding startsBefore, so it
        // covers events that end after the first bound and start before the second.
        val fromDay = Day.forDate(params.endsAfter)
        val toDay = Day.forDate(params.startsBefore)
        // Both sources load together, and the result is emitted only once both succeed. An error
        // in either source, or in any day request, fails the whole result.
        return Single.zip(
            NetworkInfoCache.get().flatMap { loadDayEvents(fromDay, toDay, params, it) },
            BlackoutsCache.getBlackoutIntervals(params.channelId)
        ) { dtos, blackouts ->
            dtos.asSequence().mapNotNull {
                RawEventItem.create(it, blackouts)
            }.toList()
        }
    }
}
