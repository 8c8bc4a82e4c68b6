/*
 * Loads all events of one competition on one day across a fixed set of channels. Each channel's
 * events for the day's start-to-end range are filtered to the competition id and converted to
 * program items. The per-channel lists are then zipped and merged into one list sorted by start
 * time.
 */
package com.talnemex.v3.interactors.competitions

import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.v3.entities.events.EventsManager
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.RawEventItem
import com.talnemex.v3.items.ShortChannelItem
import rx.Single
import java.util.Date

class CompetitionDayEventsInteractor(
        private val day: Day,
        private val competitionId: String,
        private val channels: List<ShortChannelItem>
) : SingleUseCase<List<ProgramEventItem>, RxUseCases> {

    private val ntp = Ntp.getInstance(TvApplication.AppContextWrapper.getContext())

    override fun execute(params: RxUseCases): Single<List<ProgramEventItem>> {
        return channels.map { channel ->
            EventsManager.observeEvents(channel.id, day.startAt, day.endAt)
                    .map { it.filterByCompetition() }
                    .map { it.mapToEventItems(channel) }
        }.takeIf { it.isNotEmpty() }?.let {
            // With no channels, zip is skipped and an empty list is returned.
            Single.zip(it) { args -> args.mergeSortedEvents() }
        } ?: Single.just(emptyList())
    }

    private fun List<RawEventItem>.filterByCompetition(): List<RawEventItem> = filter { it.competitionId == competitionId }

    private fun List<RawEventItem>.mapToEventItems(channel: ShortChannelItem): List<ProgramEventItem> {
        // The current NTP time is read once per emitted list and shared by all items built from
        // it.
        val now = Date(ntp.currentTime)
        return map { ProgramEventItem.fromRawAndChannel(it, channel, now) }
    }

    /**
     * Unlike the calendar merge, this does no deduplication, so an event returned by two channels
     * appears twice.
     */
    private fun Array<out Any>.mergeSortedEvents(): List<ProgramEventItem> = this.asSequence()
            .filterIsInstance<List<ProgramEventItem>>()
            .flatten()
            .sortedBy { it.startAt }
            .toList()
}
