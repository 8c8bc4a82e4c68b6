/*
 * Fetches every blackout once into a cache kept for four hours and serves per-channel views of
 * that list. Each public method goes through getOrLoadBlackouts, which narrows the full list to
 * the requested channel ids. The result is then shaped into intervals, intervals grouped by
 * channel, or the raw items.
 */
package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.utils.BlackoutInterval
import com.talnemex.utils.RxSingleCache
import com.talnemex.v3.items.BlackoutItem
import rx.Single
import java.util.concurrent.TimeUnit

object BlackoutsCache {
    /**
     * lazy delays building the cache until the first request.
     */
    private val cache by lazy {
        RxSingleCache(
            resetAfterError = true,
            maxAgeMs = TimeUnit.HOURS.toMillis(4),
            create = ::loadAllBlackouts
        )
    }

    private fun loadAllBlackouts() = Api().allBlackouts().map { list -> list.map { BlackoutItem.fromDto(it) } }

    private fun List<BlackoutItem>.filterByChannels(channelIds: Set<String>) = filter { channelIds.contains(it.channelId) }

    /**
     * Only blackouts without catchup become intervals.
     */
    private fun List<BlackoutItem>.toIntervals() = filter { !it.catchupAvailable }.map { BlackoutInterval(it.startAt, it.endAt) }

    /**
     * Keeps the items whose live playback is unavailable.
     */
    private fun List<BlackoutItem>.filterNotLive() = filter { !it.liveAvailable }

    /**
     * Same rule as toIntervals but keyed by channelId; a channel whose blackouts all have catchup
     * is absent from the map.
     */
    private fun List<BlackoutItem>.groupByChannel() = filter { !it.catchupAvailable }
        .groupBy(BlackoutItem::channelId, { BlackoutInterval(it.startAt, it.endAt) })

    private fun getOrLoadBlackouts(channelIds: Set<String>): Single<List<BlackoutItem>> = if (channelIds.isNotEmpty()) {
        cache.get().map { it.filterByChannels(channelIds) }
    } else {
        Single.just(emptyList())
    }

    fun getBlackoutIntervals(channelId: String): Single<List<BlackoutInterval>> {
        return getOrLoadBlackouts(setOf(channelId)).map { it.toIntervals() }
    }

    fun getGroupedBlackouts(channelIds: Set<String>): Single<Map<String, List<BlackoutInterval>>> {
        return getOrLoadBlackouts(channelIds).map { it.groupByChannel() }
    }

    fun getLiveBlackouts(channelId: String): Single<List<BlackoutItem>> {
        return getOrLoadBlackouts(setOf(channelId)).map { it.filterNotLive() }
    }
}
