/*
 * Builds an EventDetailsItem for an event id in two steps. First it fetches the short event DTO.
 * Then it combines that DTO with the channel's details, the program's info and the channel's
 * blackout intervals, each taken from another cache. The current time comes from the Ntp instance
 * rather than the device clock.
 */
package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.v3.dto.ProgramEventDto
import com.talnemex.v3.items.EventDetailsItem
import com.talnemex.v3.items.PlayableContentInfo
import com.talnemex.v3.items.ProgramEventItem
import rx.Single
import java.util.Date

object EventDetailsCache : LastLoadedItemCache<EventDetailsItem, String>() {
    private val api = Api()
    private val ntp = Ntp.getInstance(TvApplication.AppContextWrapper.get())

    override fun loadItem(id: String): Single<EventDetailsItem> {
        return api.shortEventDetails(id).flatMap {
            loadEventDetails(it)
        }
    }

    private fun loadEventDetails(dto: ProgramEventDto): Single<EventDetailsItem> {
        // Single.zip waits for all three sources. If any one of them fails, the whole load fails
        // and no item is built.
        return Single.zip(
            ChannelsDetailsCache.getDetails(dto.channelId),
            ProgramInfoCache.get(dto.programId),
            BlackoutsCache.getBlackoutIntervals(dto.channelId),
            { channel, programInfo, blackouts ->
                val date = Date(ntp.currentTime)
                // The date passed here is the NTP time read once all three sources have emitted,
                // not the time loadItem was called.
                val eventInfo = ProgramEventItem.fromDto(
                    dto,
                    blackouts,
                    channel.info.catchupPeriod,
                    channel.info.name,
                    channel.info.logo,
                    date
                )
                // The catchup, time-shift and future event lists are always empty here. Only the
                // event, the program and the two playable infos carry data.
                EventDetailsItem(
                    info = eventInfo,
                    availableCatchups = emptyList(),
                    timeShiftEvents = emptyList(),
                    futureEvents = emptyList(),
                    program = programInfo,
                    catchupPlayableInfo = PlayableContentInfo.fromChannelEvent(channel, eventInfo),
                    channelPlayableInfo = channel.playableInfo
                )
            }
        )
    }
}
