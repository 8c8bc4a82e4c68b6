package com.talnemex.heartbeat

import app.player.core.events.listener.PlaybackListener

/**
 * The stream's single heartbeat: its URL is called when playback starts, every interval while it
 * plays, and when it ends.
 */
object HeartbeatService {
    fun create(url: String, intervalMs: Long): PlaybackListener = UrlHeartbeat(url, intervalMs)

    private class UrlHeartbeat(private val url: String, intervalMs: Long) : HeartbeatServiceBase(intervalMs) {
        override fun sendStartEvent() = HeartbeatSender.send(url, playbackPositionMs)

        override fun sendHeartbeatEvent() = HeartbeatSender.send(url, playbackPositionMs)

        override fun sendEndEvent() = HeartbeatSender.send(url, playbackPositionMs)
    }
}
