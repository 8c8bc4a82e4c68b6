/*
 * Owns one MediaSessionCompat for its whole life. Construction registers the command callback and
 * a player listener, publishes a first state and activates the session; release undoes these
 * steps. Player events and queue changes both go through publishState, which works out the allowed
 * actions again each time, so skip actions are offered only while a queue is set. currentId tracks
 * the item being shown, set by setMetadata or by a queue switch, and skipBy finds neighbours by
 * that id. At most one stream load is pending, because a newer switch or release cancels the
 * earlier one.
 */
package com.talnemex.libhud

import android.app.Notification
import android.graphics.Bitmap
import android.media.session.MediaSession
import android.os.Bundle
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import app.player.core.events.listener.PlaybackAdapter
import com.talnemex.libapplication.BaseApplication
import com.talnemex.libmediaplayercommon.base.player.MediaPlayerProxy
import com.talnemex.libmediaplayercommon.base.player.StreamSource
import rx.Subscription
import rx.schedulers.Schedulers

/**
 * The HUD's media session: it publishes the player's state, metadata and play queue, and turns
 * the controllers' commands into player calls. Picking a queue item loads its stream and hands it
 * to onSwitch.
 */
class MediaSessionWrapper(
    private val player: MediaPlayerProxy,
    private val onSwitch: (HudPlayableContent, StreamSource) -> Unit
) {
    /**
     * Created on the application instance; public so callers can reach the session itself, e.g.
     * its controller or token.
     */
    val mediaSession = MediaSessionCompat(BaseApplication.instance, SESSION_TAG)

    /**
     * The queue given to setRelatedContents; a queue item's id in the session is its index in this
     * list.
     */
    private var related: List<PlayableContent2> = emptyList()
    /**
     * Media id of the item now shown; null until setMetadata or a switch sets it.
     */
    private var currentId: String? = null
    /**
     * The pending stream load, if any; cancelled before a new one starts and on release.
     */
    private var loading: Subscription? = null

    /**
     * Maps player events to session states: a completion reports STOPPED like a stop, and a
     * prepare reports BUFFERING.
     */
    private val playerListener = object : PlaybackAdapter() {
        override fun onStart() = publishState(PlaybackStateCompat.STATE_PLAYING)
        override fun onPause() = publishState(PlaybackStateCompat.STATE_PAUSED)
        override fun onStop() = publishState(PlaybackStateCompat.STATE_STOPPED)
        override fun onCompletion() = publishState(PlaybackStateCompat.STATE_STOPPED)
        override fun onPrepare() = publishState(PlaybackStateCompat.STATE_BUFFERING)
        override fun onError(what: Int, extra: Int) = publishState(PlaybackStateCompat.STATE_ERROR)
    }

    init {
        mediaSession.setCallback(object : MediaSessionCompat.Callback() {
            override fun onPlay() = player.resumeAsync()
            override fun onPause() = player.pauseAsync()
            override fun onStop() = player.pauseAsync()
            // The session gives a Long in ms, which is narrowed to the Int the player takes.
            override fun onSeekTo(pos: Long) = player.seekAsync(pos.toInt())
            // The id is the index assigned in setRelatedContents; an id outside the queue does
            // nothing.
            override fun onSkipToQueueItem(id: Long) {
                related.getOrNull(id.toInt())?.let { switchTo(it) }
            }

            override fun onSkipToNext() = skipBy(1)
            override fun onSkipToPrevious() = skipBy(-1)
        })
        player.addEventListener(playerListener)
        // A first state before any player event arrives, chosen from isPlaying alone.
        publishState(if (player.isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED)
        mediaSession.isActive = true
    }

    private fun publishState(state: Int) {
        // Reading the position can throw when the player is in no readable state; the session then
        // gets PLAYBACK_POSITION_UNKNOWN.
        val position = try {
            player.currentPosition.toLong()
        } catch (ignored: Throwable) {
            PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN
        }
        var actions = PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
            PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_SEEK_TO
        // Skip actions are offered only while a queue is set, so controllers hide them otherwise.
        if (related.isNotEmpty()) {
            actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM or
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
        }
        // The speed is 1 only while playing, so controllers advance the shown position only then.
        mediaSession.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setActions(actions)
                .setState(state, position, if (state == PlaybackStateCompat.STATE_PLAYING) 1f else 0f)
                .build()
        )
    }

    private fun skipBy(step: Int) {
        // Example: with queue ids a, b, c and currentId b the index is 1, so next picks c and
        // previous picks a. Past either end getOrNull gives null and nothing happens. When
        // currentId is not in the queue, both directions pick the first item.
        val index = related.indexOfFirst { it.id == currentId }
        related.getOrNull(if (index < 0) 0 else index + step)?.let { switchTo(it) }
    }

    private fun switchTo(content: PlayableContent2) {
        // Cancels an earlier pick's load, so only the latest pick reaches onSwitch.
        loading?.unsubscribe()
        // Set before the load finishes, so further skips step from the picked item even while it
        // is loading.
        currentId = content.id
        // There is no observeOn, so onSwitch runs on whichever thread the Single emits on, not
        // necessarily the main thread. A failed load publishes STATE_ERROR.
        loading = content.getStreamSources()
            .subscribeOn(Schedulers.io())
            .subscribe({ source ->
                onSwitch(HudPlayableContent(content.getMetadata(), content.getExtras()), source)
            }, { publishState(PlaybackStateCompat.STATE_ERROR) })
    }

    fun setMetadata(
        url: String?,
        title: String?,
        artist: String?,
        artwork: Bitmap?,
        duration: Long,
        id: String?,
        trackNumber: Long,
        trackCount: Long
    ) {
        // A null id keeps the current one, so skipping still starts from the last known item.
        currentId = id ?: currentId
        // The artist goes into both ARTIST and DISPLAY_SUBTITLE; the subtitle becomes an empty
        // string when the artist is null.
        mediaSession.setMetadata(
            MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, url)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, artist.orEmpty())
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, artwork)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, trackNumber)
                .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, trackCount)
                .build()
        )
    }

    fun setExtras(extras: Bundle) {
        mediaSession.setExtras(extras)
    }

    fun setRelatedContents(contents: List<PlayableContent2>) {
        related = contents
        // The queue item ids are list indexes, which onSkipToQueueItem looks up in related.
        mediaSession.setQueue(contents.mapIndexed { index, content ->
            val metadata = content.getMetadata()
            MediaSessionCompat.QueueItem(
                MediaDescriptionCompat.Builder()
                    .setMediaId(content.id)
                    .setTitle(metadata.title)
                    .setSubtitle(metadata.artist)
                    .build(),
                index.toLong()
            )
        })
        // Republishes the last state so the skip actions follow the new queue at once; when no
        // state has been published yet, isPlaying picks playing or paused.
        publishState(
            mediaSession.controller.playbackState?.state
                ?: if (player.isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED
        )
    }

    /**
     * The token is given to the style only when it wraps a platform MediaSession.Token; otherwise
     * the style is left as it was.
     */
    fun attachToNotification(style: Notification.MediaStyle) {
        (mediaSession.sessionToken.token as? MediaSession.Token)?.let { style.setMediaSession(it) }
    }

    fun release() {
        // Cancelled first, so onSwitch is not called after release; then the listener is removed
        // and the session is deactivated before being released.
        loading?.unsubscribe()
        player.removeEventListener(playerListener)
        mediaSession.isActive = false
        mediaSession.release()
    }

    companion object {
        private const val SESSION_TAG = "HudPlayerService"
    }
}
