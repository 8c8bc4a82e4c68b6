package com.talnemex.heartbeat

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.player.core.events.listener.PlaybackListener

/**
 * A player listener that reports a playback session: one start event on the first start, a
 * heartbeat every [intervalMs] while playing, and one end event when playback stops. It keeps
 * the playback position from the seek events and the time played since.
 */
abstract class HeartbeatServiceBase(private val intervalMs: Long) : PlaybackListener {
    private val handler = Handler(Looper.getMainLooper())
    private var started = false
    private var basePositionMs = 0L
    private var playingSinceMs: Long? = null

    private val tick = object : Runnable {
        override fun run() {
            sendHeartbeatEvent()
            handler.postDelayed(this, intervalMs)
        }
    }

    /** The position reached in the stream, in milliseconds. */
    protected val playbackPositionMs: Int
        get() = (basePositionMs + (playingSinceMs?.let { SystemClock.elapsedRealtime() - it } ?: 0L)).toInt()

    protected abstract fun sendStartEvent()

    protected abstract fun sendHeartbeatEvent()

    protected abstract fun sendEndEvent()

    override fun onDataSourceSet(uri: String?, index: Int) {
        end()
        basePositionMs = 0L
    }

    override fun onStart() {
        if (!started) {
            started = true
            sendStartEvent()
        }
        if (playingSinceMs == null) {
            playingSinceMs = SystemClock.elapsedRealtime()
            handler.removeCallbacks(tick)
            handler.postDelayed(tick, intervalMs)
        }
    }

    override fun onPause() {
        holdPosition()
    }

    override fun onSeek(position: Int) {
        basePositionMs = position.toLong()
        playingSinceMs?.let { playingSinceMs = SystemClock.elapsedRealtime() }
    }

    override fun onStop() = end()

    override fun onCompletion() = end()

    override fun onReset() = end()

    override fun onRelease() = end()

    private fun holdPosition() {
        basePositionMs = playbackPositionMs.toLong()
        playingSinceMs = null
        handler.removeCallbacks(tick)
    }

    private fun end() {
        holdPosition()
        if (started) {
            started = false
            sendEndEvent()
        }
    }
}
