/*
 * Builds the stream to play for a piece of content. It looks for a downloaded copy and always
 * loads the online stream too. If both exist, it combines them, using the downloaded stream as the
 * base. The online stream supplies the tracking and ad data.
 */
package com.talnemex.v3.interactors

import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.v3.entities.stream.StreamLoader
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.StreamItem
import kotlinx.coroutines.runBlocking
import rx.Single
import rx.functions.Func2

class GetStreamInteractor : SingleUseCase<StreamItem, GetStreamInteractor.Params> {

    private val streamLoader = StreamLoader()

    /**
     * isChromecast defaults to false, which allows the offline lookup.
     */
    data class Params(
        val content: PlayableContent,
        val isChromecast: Boolean = false
    )

    /**
     * runBlocking holds the subscribing thread until the downloads lookup finishes. For Chromecast
     * the lookup is skipped and null is returned.
     */
    private fun loadOfflineStream(params: Params) = runBlocking {
        if (params.isChromecast) null else DownloadsManager.getStreamIfDownloaded(params.content.id)
    }

    /**
     * The downloaded stream keeps its own other fields but takes heartbeat, multipleHeartbeats,
     * analytics and ads from the online stream. With no download, the online stream is returned as
     * is.
     */
    private fun mergeStreams(offline: StreamItem?, online: StreamItem) = offline?.copy(
        heartbeat = online.heartbeat,
        multipleHeartbeats = online.multipleHeartbeats,
        analytics = online.analytics,
        ads = online.ads
    ) ?: online

    /**
     * zip emits only after both sources succeed. An error from the online load fails the whole
     * Single, even when a downloaded stream exists.
     */
    override fun interact(params: Params): Single<StreamItem> =
        Single.zip(
            Single.fromCallable<StreamItem?> { loadOfflineStream(params) },
            streamLoader.loadByContentNoCache(params.content, params.isChromecast),
            Func2<StreamItem?, StreamItem, StreamItem> { offline, online -> mergeStreams(offline, online) }
        )
}
