/*
 * Relays every playback callback it receives to its own list of listeners, with the arguments
 * unchanged. Because it is a PlaybackListener itself, it can be registered anywhere a single
 * listener is taken. The list is copy-on-write, so each event goes to a snapshot: a listener added
 * or removed during delivery, even from inside a callback, is seen only from the next event.
 */
package com.talnemex.libmediaplayercommon.base.player

import app.player.core.events.listener.PlaybackListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands each event of the player to every registered [PlaybackListener], in registration order.
 */
class PlayerEventDispatcher(private val player: IMediaPlayer) : PlaybackListener {
    private val listeners = CopyOnWriteArrayList<PlaybackListener>()

    fun addListener(listener: PlaybackListener) {
        // A listener that is already present is not added again, so it gets each event once.
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: PlaybackListener) {
        listeners.remove(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }

    /**
     * A listener that throws stops delivery of that event to the listeners after it.
     */
    override fun onDataSourceSet(uri: String?, index: Int) = listeners.forEach { it.onDataSourceSet(uri, index) }
    override fun onPrepare() = listeners.forEach { it.onPrepare() }
    override fun onPrepared() = listeners.forEach { it.onPrepared() }
    override fun onStart() = listeners.forEach { it.onStart() }
    override fun onPause() = listeners.forEach { it.onPause() }
    override fun onStop() = listeners.forEach { it.onStop() }
    override fun onSeek(position: Int) = listeners.forEach { it.onSeek(position) }
    override fun onSeekComplete() = listeners.forEach { it.onSeekComplete() }
    override fun onCompletion() = listeners.forEach { it.onCompletion() }
    override fun onBufferUpdate(percent: Int) = listeners.forEach { it.onBufferUpdate(percent) }
    override fun onInfo(what: Int, extra: Int) = listeners.forEach { it.onInfo(what, extra) }
    override fun onError(what: Int, extra: Int) = listeners.forEach { it.onError(what, extra) }
    override fun onVideoSizeChanged(width: Int, height: Int) = listeners.forEach { it.onVideoSizeChanged(width, height) }
    override fun onReset() = listeners.forEach { it.onReset() }
    override fun onRelease() = listeners.forEach { it.onRelease() }
}
