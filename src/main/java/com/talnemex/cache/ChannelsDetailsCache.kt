/*
 * Keeps one cache per channel id, each holding that channel's details for one minute. Entries are
 * created on first request and are never removed from the map.
 */
package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.utils.RxSingleCache
import com.talnemex.v3.items.ChannelDetailsItem
import java.util.concurrent.ConcurrentHashMap

object ChannelsDetailsCache {
    private val cachesMap = ConcurrentHashMap<String, RxSingleCache<ChannelDetailsItem>>()

    private fun createCacheItem(id: String) =
        Api().channelDetails(id)
            .map { ChannelDetailsItem.fromDto(it) }

    /**
     * On a ConcurrentMap, getOrPut stores its value through putIfAbsent, so concurrent callers end
     * up sharing one cache per id.
     */
    fun getDetails(id: String) = cachesMap.getOrPut(id) {
        RxSingleCache(
            resetAfterError = true,
            maxAgeMs = 60 * 1000L,
            create = { createCacheItem(id) }
        )
    }.get()

    /**
     * Returns null if the id was never requested or its cache holds no value.
     */
    fun getCachedDetails(id: String) = cachesMap[id]?.takeIf { it.isCached() }?.get()
}
