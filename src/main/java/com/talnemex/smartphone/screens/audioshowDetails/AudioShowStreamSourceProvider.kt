/*
 * Exposes one PlayableContent as a PlayableContent2 whose metadata and extras are fixed, while its
 * stream is fetched only when asked for: getStreamSources runs GetStreamInteractor for the content
 * and turns the returned StreamItem into a StreamSource.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import android.os.Bundle
import com.talnemex.libhud.ContentMetadata
import com.talnemex.libhud.PlayableContent2
import com.talnemex.libmediaplayercommon.base.player.StreamSource
import com.talnemex.libmediaplayercommon.base.player.utils.PlayerPreferencesHelper
import com.talnemex.v3.interactors.GetStreamInteractor
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.StreamItem
import rx.Single

class AudioShowStreamSourceProvider(
    override val id: String,
    private val metadata: ContentMetadata,
    private val extras: Bundle?,
    private val playableContent: PlayableContent
) : PlayableContent2 {

    /**
     * A new interactor and request are built on each call, since this class keeps no result
     * between calls.
     */
    override fun getStreamSources(): Single<StreamSource> =
        GetStreamInteractor().interact(GetStreamInteractor.Params(playableContent)).map { toStreamSource(it) }

    /**
     * Unlike AudioPlayerStartingHelper.openPlayerHud, no local flag is passed here.
     */
    private fun toStreamSource(stream: StreamItem) =
        StreamSource(
            stream.url, stream.lastVideoOffsetMs, PlayerPreferencesHelper.getAudioTrackDefaultLanguage(), id
        )

    override fun getExtras(): Bundle? = extras

    override fun getMetadata(): ContentMetadata = metadata
}
