/*
 * Starts audio playback in the HUD for a PlayableContent. startPlayback fetches the stream on a
 * coroutine, then on the UI thread startPlayer builds metadata and RADIO-type extras and calls
 * openPlayerHud. That method assembles a StreamSource and a HudContext, opens the HUD and records
 * a play event. A new startPlayback cancels the previous job if it is still active, so one job at
 * most is tracked.
 */
package com.talnemex.smartphone.screens.audioshowPlayer

import android.content.Intent
import android.os.Bundle
import com.talnemex.analytics.AnalyticsTracker
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.libhud.ContentMetadata
import com.talnemex.libhud.HudContext
import com.talnemex.libhud.HudManager
import com.talnemex.libhud.PlayableContent2
import com.talnemex.libmediaplayercommon.base.player.StreamSource
import com.talnemex.libmediaplayercommon.base.player.utils.PlayerPreferencesHelper
import com.talnemex.smartphone.screens.audioshowPlayer.state.AudioContentExtras
import com.talnemex.utils.ContentListBuilder
import com.talnemex.v3.interactors.GetStreamInteractor
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.StreamItem
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object AudioPlayerStartingHelper {
    /**
     * Shared by every caller because the helper is a singleton object; it holds the latest fetch
     * job.
     */
    private var playbackJob: Job? = null

    private fun createMetadata(content: PlayableContent): ContentMetadata {
        return ContentMetadata(content.id).apply {
            (content.primaryImage ?: content.secondaryImage ?: content.fallbackImage)
                ?.getImageUrl()
                ?.let { setImageUrl(it) }

            content.title
                ?.let { setTitle(it) }

            content.artist
                ?.let { setArtist(it) }
        }
    }

    private fun startPlayer(stream: StreamItem, content: PlayableContent, hudReturnIntent: Intent) {
        // Empty strings with type RADIO, so AudioMetadataViewBinder hides its metadata block for
        // this content.
        val extras = AudioContentExtras.BundleConverter.toBundle(
            AudioContentExtras("", "", AudioContentExtras.Type.RADIO)
        )
        openPlayerHud(
            content = content,
            stream = stream,
            metadata = createMetadata(content),
            extras = extras,
            related = emptyList(),
            hudReturnIntent = hudReturnIntent,
            local = true
        )
    }

    fun startPlayback(content: PlayableContent, hudReturnIntent: Intent) {
        val params = GetStreamInteractor.Params(content)

        // After this, only the latest request's coroutine remains active.
        if (playbackJob != null && playbackJob!!.isActive) {
            playbackJob!!.cancel()
        }

        // The empty handler swallows any failure of the fetch, so a failed request opens nothing
        // and reports nothing. GlobalScope ties the job to no screen.
        playbackJob = GlobalScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            val data = GetStreamInteractor().interact(params).await()
            // await suspends until the Single emits, then the player start moves to the UI thread.
            ThreadUtils.runOnUi {
                AudioPlayerStartingHelper.startPlayer(data, content, hudReturnIntent)
            }
        }
    }

    fun openPlayerHud(
        content: PlayableContent,
        stream: StreamItem,
        metadata: ContentMetadata,
        extras: Bundle,
        related: List<PlayableContent2>,
        hudReturnIntent: Intent,
        local: Boolean = false
    ) {

        // local defaults to false, and startPlayer passes true.
        val mediaSource = StreamSource(
            stream.url, stream.lastVideoOffsetMs,
            PlayerPreferencesHelper.getAudioTrackDefaultLanguage(), content.id, local
        )
        // The setters are chained on their return values, while setExtras is called on the
        // HudContext itself. Controls are disabled and the UI mode is Hide.
        val hudContext = HudContext(mediaSource).apply {
            setMetadata(metadata)
                .setReturnIntent(hudReturnIntent)
                .setMediaItems(ContentListBuilder.buildStreamList(stream, content))
                .setControlsEnabled(false)
                .setUiMode(HudContext.HudUiMode.Hide)
            setExtras(extras)

            // An empty list leaves related unset rather than passing an empty list.
            related.takeIf { it.isNotEmpty() }?.let {
                setRelated(it)
            }
        }

        HudManager.open(hudContext)
        // The play is tracked right after opening, whatever happens to playback afterwards.
        AnalyticsTracker.trackPlay(content)
    }
}
