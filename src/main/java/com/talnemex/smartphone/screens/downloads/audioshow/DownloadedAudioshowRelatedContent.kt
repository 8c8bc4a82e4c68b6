/*
 * Supplies a downloaded audioshow part to the player as PlayableContent2. Metadata and extras are
 * returned as they were passed in. The stream is looked up only when getStreamSources is
 * subscribed to: the download's local url, its last playback offset as the seek position and the
 * preferred default audio language.
 */
package com.talnemex.smartphone.screens.downloads.audioshow

import android.os.Bundle
import com.talnemex.libhud.ContentMetadata
import com.talnemex.libhud.PlayableContent2
import com.talnemex.libmediaplayercommon.base.player.StreamSource
import com.talnemex.libmediaplayercommon.base.player.utils.PlayerPreferencesHelper
import com.talnemex.smartphone.features.downloads.DownloadsManager
import kotlinx.coroutines.runBlocking
import rx.Single
import rx.schedulers.Schedulers

class DownloadedAudioshowRelatedContent(
    override val id: String,
    private val metadata: ContentMetadata,
    private val extras: Bundle?
) : PlayableContent2 {

    override fun getMetadata(): ContentMetadata = metadata

    override fun getExtras(): Bundle? = extras

    /**
     * Runs on the io scheduler, where runBlocking parks that thread until DownloadsManager
     * answers. If nothing is downloaded for the id, the Single fails with StreamNotFoundException.
     */
    override fun getStreamSources(): Single<StreamSource> = Single.fromCallable {
        runBlocking {
            DownloadsManager.getStreamIfDownloaded(id)?.let {
                StreamSource(
                    uri = it.url,
                    seekPositionMs = it.lastVideoOffsetMs,
                    language = PlayerPreferencesHelper.getAudioTrackDefaultLanguage(),
                    id = id
                )
            } ?: throw StreamNotFoundException()
        }
    }.subscribeOn(Schedulers.io())

    inner class StreamNotFoundException : Exception()
}
