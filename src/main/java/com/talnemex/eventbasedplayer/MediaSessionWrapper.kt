/*
 * Keeps a media session so that system media controls reach the player screen. Commands on the
 * session callback go to the constructor lambdas, and seeks go straight to the player. setMetadata
 * publishes the current item and sets whether the session is active. Create the wrapper once, call
 * setMetadata for each item, and call release last.
 */
package com.talnemex.eventbasedplayer

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.talnemex.libapplication.BaseApplication

/**
 * The media session of the online player: it hands the controllers' commands to the screen's
 * callbacks and publishes what plays. The session is active while isActive says so.
 */
class MediaSessionWrapper(
    private val player: PlayerController2,
    private val onSkipToNext: () -> Unit,
    private val onSkipToPrevious: () -> Unit,
    private val canPause: () -> Unit,
    private val canPlay: () -> Unit,
    private val onStop: () -> Unit,
    private val isActive: () -> Boolean
) {
    /**
     * Created on construction against the application instance, so the session exists before any
     * metadata is set.
     */
    val mediaSession = MediaSessionCompat(BaseApplication.instance, SESSION_TAG)

    init {
        // Play and pause commands run canPlay and canPause. Stop and the two skips run the lambdas
        // of the same name.
        mediaSession.setCallback(object : MediaSessionCompat.Callback() {
            override fun onPlay() = canPlay()
            override fun onPause() = canPause()
            override fun onStop() = this@MediaSessionWrapper.onStop()
            override fun onSkipToNext() = this@MediaSessionWrapper.onSkipToNext()
            override fun onSkipToPrevious() = this@MediaSessionWrapper.onSkipToPrevious()
            // Seeks skip the screen callbacks: the Long position is narrowed with toInt and then
            // handed to player.seekTo.
            override fun onSeekTo(pos: Long) = player.seekTo(pos.toInt())
        })
        // Lists the seven commands controllers may send, with state NONE, an unknown position and
        // speed 0. Nothing in this class changes the state afterwards.
        mediaSession.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setActions(
                    PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
                        PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_STOP or
                        PlaybackStateCompat.ACTION_SEEK_TO or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                )
                .setState(PlaybackStateCompat.STATE_NONE, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0f)
                .build()
        )
    }

    /** Publishes the item; the duration is left out when unknown. */
    fun setMetadata(trackId: String, name: String, duration: Long?) {
        mediaSession.setMetadata(
            MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, trackId)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, name)
                .apply { duration?.let { putLong(MediaMetadataCompat.METADATA_KEY_DURATION, it) } }
                .build()
        )
        // Activity is read again on each publish, so the session follows isActive as it was at the
        // latest setMetadata call.
        mediaSession.isActive = isActive()
    }

    fun release() {
        // Deactivated before it is released; the session is not used after this call.
        mediaSession.isActive = false
        mediaSession.release()
    }

    companion object {
        private const val SESSION_TAG = "PlayerController"
    }
}
