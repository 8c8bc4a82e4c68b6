/*
 * Fetches stream descriptions from the API and caches them by content and Chromecast flag. Both
 * public load paths go through loadLinkingDevice, which registers the device model on a
 * "device_not_linked" error and retries. The channel-id path reads the channel's content from
 * ChannelsDetailsCache and then reads from StreamsCache. The content path calls the API directly.
 */
package com.talnemex.v3.entities.stream

import com.talnemex.api.Api
import com.talnemex.api.ApiError
import com.talnemex.api.ApiUser
import com.talnemex.cache.ChannelsDetailsCache
import com.talnemex.utils.RxSingleCache
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.StreamItem
import rx.Single
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Shared by every instance through the companion object, so resetCache empties it for all loaders.
 */
class StreamLoader {
    companion object {
        /**
         * Maps the stream2 response to a StreamItem; isChromecast and offline default to false.
         */
        fun getStream2(id: String, type: PlayableContent.Type, allowedDrms: List<String>, isChromecast: Boolean = false, offline: Boolean = false) =
                Api().stream2(type.apiType, id, allowedDrms, isChromecast, offline).map { StreamItem.fromDto(it) }

        fun resetCache() = StreamsCache.clear()
    }

    /**
     * Registers device if needed and executes passed method
     */
    private fun loadLinkingDevice(loadStream: () -> Single<StreamItem>) =
            loadStream().onErrorResumeNext { exception ->
                if (ApiError.hasErrorIdFor(exception, "device_not_linked"))
                    // The retry happens only once, because an error from this second loadStream
                    // call is not caught again.
                    ApiUser().registerDeviceModel().flatMap { loadStream() }
                else Single.error(exception)
            }

    /**
     * Always uses isChromecast = false, so this path never shares entries with Chromecast
     * requests.
     */
    fun loadByChannelIdWithCache(id: String) = loadLinkingDevice {
        // get channel from cache because we need channel content to create request params
        ChannelsDetailsCache
            .getDetails(id)
            .flatMap { it?.playableInfo?.content?.let { StreamsCache.get(it, false) } }
    }

    /**
     * Makes a new API request on each call, with no cache.
     */
    fun loadByContentNoCache(content: PlayableContent, isChromecast: Boolean) =
            loadLinkingDevice {
                getStream2(content.id, content.type, content.allowedDrms, isChromecast)
            }

    private object StreamsCache {
        /**
         * Cache key; as a data class, its equality and hash come from content and isChromecast.
         */
        private data class StreamRequestParams(val content: PlayableContent, val isChromecast: Boolean)

        private val cache = ConcurrentHashMap<StreamRequestParams, RxSingleCache<StreamItem>>()

        /**
         * Each entry wraps the API call in an RxSingleCache with a ten-minute timeout.
         */
        private fun createItem2(
                content: PlayableContent,
                isChromecast: Boolean
        ) = RxSingleCache(
                true,
                timeout = TimeUnit.MINUTES.toMillis(10L)
        ) {
            getStream2(content.id, content.type, content.allowedDrms, isChromecast)
        }

        /**
         * Drops every entry, so the next get for any key builds a new RxSingleCache.
         */
        fun clear() = cache.clear()

        /**
         * Reuses the key's existing RxSingleCache or creates one, then asks it for a Single.
         */
        fun get(content: PlayableContent, isChromecast: Boolean) = cache
                .getOrPut(StreamRequestParams(content, isChromecast)) {
                    createItem2(content, isChromecast)
                }
                .getOrCreateSingle()
    }
}
