package com.talnemex.host

import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Bundle
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter
import org.robolectric.shadows.ShadowMediaSession

/**
 * The host's media sessions: what a session publishes (state, metadata, extras) reaches the controllers
 * built on its token, as Android's session service carries it (Robolectric's controllers keep
 * their own values). [Host] hands it on to the controllers of the shown activities.
 */
@Implements(MediaSession::class)
class LinkedMediaSession : ShadowMediaSession() {
    @RealObject
    private lateinit var session: MediaSession

    @Implementation
    protected fun setPlaybackState(value: PlaybackState?) {
        states[session.sessionToken] = value
    }

    @Implementation
    protected fun setMetadata(value: MediaMetadata?) {
        metadata[session.sessionToken] = value
    }

    @Implementation
    protected fun setExtras(value: Bundle?) {
        extras[session.sessionToken] = value
    }

    companion object {
        private val states = HashMap<MediaSession.Token, PlaybackState?>()
        private val metadata = HashMap<MediaSession.Token, MediaMetadata?>()
        private val extras = HashMap<MediaSession.Token, Bundle?>()

        /** Tells [controller] what its session published since it last heard. */
        fun deliver(controller: MediaController) {
            val token = controller.sessionToken
            val shadow = shadowOf(controller)
            states[token]?.takeIf { it !== controller.playbackState }?.let {
                shadow.setPlaybackState(it)
                shadow.executeOnPlaybackStateChanged(it)
            }
            metadata[token]?.takeIf { it !== controller.metadata }?.let {
                shadow.setMetadata(it)
                shadow.executeOnMetadataChanged(it)
            }
            extras[token]?.takeIf { it !== controller.extras }?.let { bundle ->
                shadow.setExtras(bundle)
                shadow.callbacks.forEach { it.onExtrasChanged(bundle) }
            }
        }

        @Resetter
        @JvmStatic
        fun resetLinks() {
            ShadowMediaSession.reset()
            states.clear()
            metadata.clear()
            extras.clear()
        }
    }
}
