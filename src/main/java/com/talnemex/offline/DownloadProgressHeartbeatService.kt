/*
 * Samples one download's playback position on each one-second heartbeat and hands the last sample
 * to the manager when the heartbeat ends.
 */
package com.talnemex.offline

import com.talnemex.heartbeat.HeartbeatServiceBase

class DownloadProgressHeartbeatService(private val downloadsManager: DownloadsManagerBase<*>, private val id: String) : HeartbeatServiceBase(HEARTBEAT_INTERVAL_MS) {
    /**
     * Stays null until the first heartbeat, so if none fired, sendEndEvent reports nothing.
     */
    private var lastProgress: Int? = null

    override fun sendStartEvent() {
    }

    override fun sendHeartbeatEvent() {
        lastProgress = playbackPositionMs
    }

    override fun sendEndEvent() {
        lastProgress?.let {
            downloadsManager.handleWatchCompleted(id, it)
        }
    }

    companion object {
        private const val HEARTBEAT_INTERVAL_MS = 1000L
    }
}
