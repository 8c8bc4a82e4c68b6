/*
 * Loads match details by id and builds a MatchDetailsItem stamped with the current NTP time. When
 * the match has an event on a channel, the item is also built with that channel's details and
 * blackout intervals.
 */
package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.utils.BlackoutInterval
import com.talnemex.v3.dto.MatchDetailsDto
import com.talnemex.v3.items.ChannelDetailsItem
import com.talnemex.v3.items.MatchDetailsItem
import rx.Single
import java.util.Date

object MatchDetailsCache : LastLoadedItemCache<MatchDetailsItem, String>() {
    private val api = Api()
    private val ntp = Ntp.getInstance(TvApplication.AppContextWrapper.get())

    override fun loadItem(id: String): Single<MatchDetailsItem> {
        return api.matchDetails(id)
            .flatMap { loadMatchDetails(it) }
    }

    private fun loadMatchDetails(dto: MatchDetailsDto): Single<MatchDetailsItem> {
        // If the DTO has no event, or the event has no channel id, no channel data is loaded. The
        // item is then created from the DTO and the time alone.
        return dto.event
            ?.channelId
            ?.let { channelId ->
                Single.zip(
                    ChannelsDetailsCache.getDetails(channelId),
                    BlackoutsCache.getBlackoutIntervals(channelId),
                    { channel, blackouts -> buildMatchDetails(dto, channel, blackouts) }
                )
            }
            ?: Single.just(MatchDetailsItem.create(dto, Date(ntp.currentTime)))
    }

    /**
     * Reads the NTP time at the moment the zipped channel details and blackouts arrive.
     */
    private fun buildMatchDetails(
        dto: MatchDetailsDto,
        channel: ChannelDetailsItem,
        blackouts: List<BlackoutInterval>
    ) = MatchDetailsItem.create(
        dto,
        Date(ntp.currentTime),
        blackouts,
        channel
    )
}
