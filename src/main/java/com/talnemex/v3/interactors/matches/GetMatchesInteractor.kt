/*
 * Loads one chunk of matches from the Api and turns each match into an item that carries the
 * blackout intervals of its channel. After the match chunk arrives, the distinct channel ids
 * referenced by match events are fetched as short channels. Each channel's blackout intervals are
 * then requested from BlackoutsCache in parallel and zipped back into channel and interval pairs.
 * Those pairs become a map keyed by channel id, which is handed with the current NTP time to the
 * item factory for every match in the chunk.
 */
package com.talnemex.v3.interactors.matches

import app.items.chunks.ItemsChunk
import app.items.interactors.ChunkLoadInteractor
import com.talnemex.api.Api
import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.cache.BlackoutsCache
import com.talnemex.utils.BlackoutInterval
import com.talnemex.v3.dto.MatchDto
import com.talnemex.v3.dto.ShortChannelDto
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.params.MatchesParams
import rx.Single
import java.util.Date

class GetMatchesInteractor : ChunkLoadInteractor<MatchesParams, MatchInfoItem> {
    private val ntp = Ntp.getInstance(TvApplication.AppContextWrapper.get())

    private fun mapChunkWithBlackouts(chunk: ItemsChunk<MatchesParams, MatchDto>): Single<ItemsChunk<MatchesParams, MatchInfoItem>> {
        // Matches without an event or an event channel add no id; distinct avoids repeated lookups
        // when channels are shared, so three matches on two channels give two ids.
        val channelsIds = chunk.items.mapNotNull { it.event?.channel?.id }
        return loadChannelsWithBlackouts(channelsIds.distinct()).map {
            mapToMatchItems(chunk, it)
        }
    }

    private fun mapToMatchItems(
        chunk: ItemsChunk<MatchesParams, MatchDto>,
        channelsWithBlackouts: List<Pair<ShortChannelItem, List<BlackoutInterval>>>
    ): ItemsChunk<MatchesParams, MatchInfoItem> {
        // If two channels share an id, associateBy keeps the intervals of the last one.
        val channelBlackouts = channelsWithBlackouts.associateBy(
            keySelector = { it.first.id },
            valueTransform = { it.second }
        )
        // The time is read once per chunk, so every item in the chunk is compared against the same
        // moment.
        val currentDate = Date(ntp.currentTime)
        return chunk.map { dto ->
            MatchInfoItem.fromMatchWithBlackouts(dto, channelBlackouts, currentDate)
        }
    }

    private fun loadChannelsWithBlackouts(channelsIds: List<String>): Single<List<Pair<ShortChannelItem, List<BlackoutInterval>>>> {
        // An empty id list skips the channel request, and the map handed to the item factory is
        // then empty.
        return if (channelsIds.isEmpty()) {
            Single.just(emptyList())
        } else {
            Api().getAllShortChannelsByIds(channelsIds)
                .map { toShortChannelItems(it) }
                .flatMap { loadBlackoutsForChannels(it) }
        }
    }

    private fun loadBlackoutsForChannels(channels: List<ShortChannelItem>): Single<List<Pair<ShortChannelItem, List<BlackoutInterval>>>> {
        val observables = channels.map {
            BlackoutsCache
                .getBlackoutIntervals(it.id)
                .map { b -> it to b }
        }
        // zip waits for the intervals of every channel, and an error from any one lookup fails the
        // whole chunk.
        return if (observables.isEmpty()) Single.just(emptyList()) else Single.zip(observables) {
            filterPairResults(it)
        }
    }

    /**
     * zip delivers its results as an untyped array, and the cast restores the pair type built
     * above.
     */
    private fun filterPairResults(os: Array<out Any?>): List<Pair<ShortChannelItem, List<BlackoutInterval>>> =
        os.mapNotNull { if (it is Pair<*, *>) it as Pair<ShortChannelItem, List<BlackoutInterval>> else null }

    private fun toShortChannelItems(list: List<ShortChannelDto>) = list.map { ShortChannelItem.create(it) }

    override fun interact(params: MatchesParams): Single<ItemsChunk<MatchesParams, MatchInfoItem>> =
        Api().getMatches(params).flatMap { mapChunkWithBlackouts(it) }
}
