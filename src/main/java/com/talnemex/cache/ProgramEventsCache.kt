/*
 * Loads every event of one program on one channel, keyed by an Id that holds both ids. First the
 * region from network info, the channel's blackouts and its details are gathered together. Then
 * the events request runs with that region, and each DTO becomes a ProgramEventItem. The list is
 * returned ordered by start time.
 */
package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.utils.BlackoutInterval
import com.talnemex.v3.dto.ProgramEventDto
import com.talnemex.v3.entities.NetworkInfoCache
import com.talnemex.v3.items.ChannelDetailsItem
import com.talnemex.v3.items.ProgramEventItem
import rx.Single
import java.util.Date

object ProgramEventsCache : LastLoadedItemCache<List<ProgramEventItem>, ProgramEventsCache.Id>() {
    private val ntp = Ntp.getInstance(TvApplication.AppContextWrapper.get())

    override fun loadItem(id: Id): Single<List<ProgramEventItem>> {
        // The zip function returns the request's Single rather than a list, so the flatMap below
        // runs the request only after all three inputs are present.
        return Single.zip(
            NetworkInfoCache.get(),
            BlackoutsCache.getBlackoutIntervals(id.channelId),
            ChannelsDetailsCache.getDetails(id.channelId),
            { networkInfo, blackouts, channel ->
                Api().shortEventsByChannel(id.programId, id.channelId, networkInfo.regionUid)
                    .map { mapEvents(blackouts, channel, it) }
            }
        )
            .flatMap { it }
    }

    private fun mapEvents(
        blackouts: List<BlackoutInterval>,
        channel: ChannelDetailsItem,
        events: List<ProgramEventDto>
    ): List<ProgramEventItem> {
        // One NTP time is read per load and shared by every event in the list.
        val date = Date(ntp.currentTime)
        // sortedBy orders by ascending start time: events starting at 10:00 and 09:00 come out
        // 09:00 first.
        return events.map {
            ProgramEventItem.fromDto(
                it,
                blackouts,
                channel.info.catchupPeriod,
                channel.info.name,
                channel.info.logo,
                date
            )
        }.sortedBy { it.startAt.time }
    }

    /**
     * As a data class, Id compares by both fields, so equal channel and program ids give equal
     * keys.
     */
    data class Id(val channelId: String, val programId: String)
}
