package com.talnemex.heartbeat

import app.player.core.events.listener.PlaybackListener

/**
 * One of the stream's named heartbeats, with its own URL for each playback action: start,
 * heartbeat, pause, resume, rewind and stop. Actions without a URL send nothing.
 */
object MultipleHeartbeatService {
    fun create(
        name: String?,
        isDrmProtected: Boolean,
        intervalMillis: Long,
        onStartUrl: String?,
        onHeartbeatUrl: String?,
        onPauseUrl: String?,
        onResumeUrl: String?,
        onRewindUrl: String?,
        onStopUrl: String?
    ): PlaybackListener = ActionsHeartbeat(intervalMillis, onStartUrl, onHeartbeatUrl, onPauseUrl, onResumeUrl, onRewindUrl, onStopUrl)

    private class ActionsHeartbeat(
        intervalMillis: Long,
        private val onStartUrl: String?,
        private val onHeartbeatUrl: String?,
        private val onPauseUrl: String?,
        private val onResumeUrl: String?,
        private val onRewindUrl: String?,
        private val onStopUrl: String?
    ) : HeartbeatServiceBase(intervalMillis) {
        private var paused = false

        override fun sendStartEvent() = HeartbeatSender.send(onStartUrl, playbackPositionMs)

        override fun sendHeartbeatEvent() = HeartbeatSender.send(onHeartbeatUrl, playbackPositionMs)

        override fun sendEndEvent() {
            paused = false
            HeartbeatSender.send(onStopUrl, playbackPositionMs)
        }

        override fun onStart() {
            // A start after a pause is a resume; the first start is reported by sendStartEvent.
            if (paused) {
                paused = false
                HeartbeatSender.send(onResumeUrl, playbackPositionMs)
            }
            super.onStart()
        }

        override fun onPause() {
            super.onPause()
            paused = true
            HeartbeatSender.send(onPauseUrl, playbackPositionMs)
        }

        override fun onSeek(position: Int) {
            super.onSeek(position)
            HeartbeatSender.send(onRewindUrl, playbackPositionMs)
        }
    }
}
