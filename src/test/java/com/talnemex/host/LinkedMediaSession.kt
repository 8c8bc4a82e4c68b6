/*
 * Replaces Robolectric's MediaSession setters so that each published playback state, set of
 * metadata and extras bundle is kept per session token in companion maps. deliver() copies them
 * into a controller's shadow and fires its callbacks. Host calls deliver for the controller of
 * each activity on its stack on every step. LinkedTransportControls works in the other direction:
 * it finds the controller's session through sessionOf and invokes that session's callback stub by
 * reflection. resetLinks clears all the maps between tests.
 */
package com.talnemex.host

import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Bundle
import android.os.Process
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter
import org.robolectric.shadows.ShadowMediaSession
import org.robolectric.util.ReflectionHelpers

/**
 * The host's media sessions: what a session publishes (state, metadata, extras) reaches the controllers
 * built on its token, as Android's session service carries it (Robolectric's controllers keep
 * their own values). [Host] hands it on to the controllers of the shown activities.
 */
@Implements(MediaSession::class)
class LinkedMediaSession : ShadowMediaSession() {
    @RealObject
    private lateinit var session: MediaSession

    /**
     * This is the only setter that records the session, so sessionOf, and with it every transport
     * command, finds nothing until the session has published a playback state.
     */
    @Implementation
    protected fun setPlaybackState(value: PlaybackState?) {
        sessions[session.sessionToken] = session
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
        private val sessions = HashMap<MediaSession.Token, MediaSession>()
        private val states = HashMap<MediaSession.Token, PlaybackState?>()
        private val metadata = HashMap<MediaSession.Token, MediaMetadata?>()
        private val extras = HashMap<MediaSession.Token, Bundle?>()

        fun sessionOf(controller: MediaController) = sessions[controller.sessionToken]

        /** Tells [controller] what its session published since it last heard. */
        fun deliver(controller: MediaController) {
            val token = controller.sessionToken
            val shadow = shadowOf(controller)
            // Values are compared by identity: a new object is pushed and announced once, and
            // later calls see it as the controller's own value and skip it, even if the same
            // instance is set again; a null stored value is never pushed.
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

        /**
         * Robolectric calls this between tests; it also resets the inherited shadow state, and it
         * has to clear the maps because they are static.
         */
        @Resetter
        @JvmStatic
        fun resetLinks() {
            ShadowMediaSession.reset()
            sessions.clear()
            states.clear()
            metadata.clear()
            extras.clear()
        }
    }
}

/** A controller's transport commands reach its session's callback, as Android's session service hands them on. */
@Implements(MediaController.TransportControls::class)
class LinkedTransportControls {
    @RealObject
    private lateinit var controls: MediaController.TransportControls

    private fun send(command: String, vararg args: Long) {
        // This is the enclosing MediaController of this TransportControls instance.
        val controller = ReflectionHelpers.getField<MediaController>(controls, "this\$0")
        // Without a recorded session, the command is dropped silently.
        val stub = ReflectionHelpers.getField<Any>(LinkedMediaSession.sessionOf(controller) ?: return, "mCbStub")
        // Calls the first public method with that name, passing the package name, pid and uid
        // before the command's own arguments; for example, seekTo(5000) becomes onSeekTo(pkg, pid,
        // uid, 5000).
        stub.javaClass.methods.first { it.name == command }.apply { isAccessible = true }
            .invoke(stub, RuntimeEnvironment.getApplication().packageName, Process.myPid(), Process.myUid(), *args.toTypedArray())
    }

    @Implementation protected fun play() = send("onPlay")
    @Implementation protected fun pause() = send("onPause")
    @Implementation protected fun stop() = send("onStop")
    @Implementation protected fun skipToNext() = send("onNext")
    @Implementation protected fun skipToPrevious() = send("onPrevious")
    @Implementation protected fun fastForward() = send("onFastForward")
    @Implementation protected fun rewind() = send("onRewind")
    @Implementation protected fun seekTo(position: Long) = send("onSeekTo", position)
    @Implementation protected fun skipToQueueItem(id: Long) = send("onSkipToTrack", id)
}
