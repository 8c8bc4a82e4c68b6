/*
 * Wraps a MediaControllerCompat. It forwards the controller's state, metadata and extras to the
 * three constructor callbacks, and sends transport commands to the session. register starts the
 * updates and also pushes the current values at once; unregister stops them. The callback keeps
 * the last playback state and the duration from the metadata. skip uses these with
 * pendingSeekPosition, so repeated skips add up from the last requested position rather than from
 * the reported one.
 */
package com.talnemex.utils

import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import kotlin.math.max
import kotlin.math.min

class MediaPlaybackController(
    private val mediaControllerCompat: MediaControllerCompat,
    private val updateState: (PlaybackStateCompat) -> Unit,
    private val updateMetadata: (MediaMetadataCompat) -> Unit,
    private val updateExtras: (Bundle) -> Unit
) {
    private var playbackState = PlaybackStateCompat.STATE_NONE
    private var duration: Long? = null
    /**
     * Target of the last skip before clamping. It is cleared when the state leaves rewinding.
     */
    private var pendingSeekPosition: Long? = null

    private val callback = object : MediaControllerCompat.Callback() {
        override fun onExtrasChanged(extras: Bundle) =
            updateExtras(extras)

        override fun onMetadataChanged(metadata: MediaMetadataCompat) {
            Log.debugFor(this, "MediaControllerCompat.Callback onMetadataChanged $metadata")
            updateMetadata(metadata)
            // Set to null when the metadata has no duration, so skip then puts no upper cap on
            // seeks.
            duration = if (metadata.containsKey(MediaMetadataCompat.METADATA_KEY_DURATION)) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) else null
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            Log.debugFor(this, "MediaControllerCompat.Callback onPlaybackStateChanged")
            // playbackState still holds the previous state here. Leaving rewinding makes the next
            // skip start from the reported position again.
            if (playbackState == PlaybackStateCompat.STATE_REWINDING && state.state != PlaybackStateCompat.STATE_REWINDING) {
                Log.debugFor(this, "MediaControllerCompat.Callback pendingSeekPosition reset")
                pendingSeekPosition = null
            }
            // A rewind that ends in paused resumes playback.
            if (playbackState == PlaybackStateCompat.STATE_REWINDING && state.state == PlaybackStateCompat.STATE_PAUSED) {
                getTransportControls()?.play()
            }
            // Stored only after the checks above, which compare the previous state with the new
            // one.
            playbackState = state.state
            updateState(state)
        }

        override fun onSessionDestroyed() {
            Log.debugFor(this, "MediaControllerCompat.Callback onSessionDestroyed")
        }

        override fun onSessionReady() {
            Log.debugFor(this, "MediaControllerCompat.Callback onSessionReady")
        }
    }


    private fun getPosition(): Long =
        mediaControllerCompat.playbackState?.position ?: 0L

    private fun getTransportControls(): MediaControllerCompat.TransportControls? =
        mediaControllerCompat.transportControls

    private fun seekToPosition(position: Long) {
        getTransportControls()?.seekTo(position)
    }

    fun register() {
        mediaControllerCompat.registerCallback(callback)
        // Pushes the current values right away, so the callbacks do not wait for the first change.
        refreshState()
    }

    fun unregister() {
        mediaControllerCompat.unregisterCallback(callback)
    }

    fun refreshState() {
        mediaControllerCompat.playbackState?.let { updateState(it) }
        mediaControllerCompat.metadata?.let { updateMetadata(it) }
        mediaControllerCompat.extras?.let { updateExtras(it) }
    }

    fun skip(deltaDirection: Int) {
        val delta = when (deltaDirection) {
            // Direction 1 moves back 10 s and 0 moves forward 10 s. Any other value seeks to the
            // current base position without moving.
            1 -> -10000L
            0 -> 10000L
            else -> 0L
        }
        // Example: at 50000 ms, two quick back skips target 40000 and then 30000, because the
        // second builds on the pending 40000.
        val previousPosition: Long = pendingSeekPosition ?: getPosition()
        val newPosition = previousPosition + delta
        pendingSeekPosition = newPosition
        // The seek is clamped to 0..duration, but the pending value keeps the unclamped number.
        // Starting at 5000 ms, two back skips store -5000 and then -15000, and both seek to 0.
        seekToPosition(max(0L, min(newPosition, duration ?: newPosition)))
    }

    fun seekTo(position: Long) {
        seekToPosition(position)
    }

    fun play() {
        getTransportControls()?.play()
    }

    fun pause() {
        getTransportControls()?.pause()
    }

    fun skipToNext() {
        getTransportControls()?.skipToNext()
    }

    fun skipToPrevious() {
        getTransportControls()?.skipToPrevious()
    }

    fun fastForward() {
        getTransportControls()?.fastForward()
    }

    fun rewind() {
        getTransportControls()?.rewind()
    }

    fun stop() {
        getTransportControls()?.stop()
    }

    fun togglePlayPause() {
        // Any state other than playing, including a missing state, sends play.
        if (mediaControllerCompat.playbackState?.state == PlaybackStateCompat.STATE_PLAYING) {
            getTransportControls()?.pause()
        } else {
            getTransportControls()?.play()
        }
    }

    companion object
}
