/*
 * Measures how long playback ran and reports it when the player is released. onPlay opens a timed
 * segment, and onPause or onRelease adds the segment to the running total. updateBufferingTime
 * turns a per-hour buffering rate into seconds using the time played so far. onRelease puts the
 * watch time, buffering time, player type, Wi-Fi flag and started flag into a PlayerWatchInfo and
 * passes it to VoteManager.
 */
package com.norvolin.tv.vote

import app.player.core.listener.base.PlayerListenerBase
import com.talnemex.connectivity.ConnectionManager
import com.talnemex.connectivity.ConnectionStatus
import com.talnemex.libmediaplayercommon.base.player.utils.SurfaceUtils
import com.talnemex.utils.DebugLog
import java.util.concurrent.TimeUnit

open class PlaybackTimeTracker : PlayerListenerBase() {
    /**
     * Finished segments only; a segment still open is counted by reading playStartMs.
     */
    private var playingTimeMs = 0L
    /**
     * Zero means no segment is open; any other value is the time when onPlay was last called.
     */
    private var playStartMs = 0L
    private var bufferingTimeSec = 0
    private var playbackStarted = false
    private var wifiConnected = false

    private fun updatePlayingTime() {
        // Resetting to zero below means a second pause or a release after a pause adds nothing
        // more.
        if (playStartMs != 0L) {
            playingTimeMs += System.currentTimeMillis() - playStartMs
            playStartMs = 0
            DebugLog.d(this, "updatePlayingTime: mPlayingTimeS: ${TimeUnit.MILLISECONDS.toSeconds(playingTimeMs)}")
        }
    }

    override fun onPlay() {
        playStartMs = System.currentTimeMillis()
    }

    override fun onPause() {
        updatePlayingTime()
    }

    override fun onNetworkCheck() {
        // Replaces any earlier value, including one that andWifiConnected cleared.
        wifiConnected = ConnectionStatus.CONNECTED_WIFI == ConnectionManager.status
    }

    override fun onRelease() {
        updatePlayingTime()
        // Truncates to whole seconds. For example, 89,999 ms gives 89 s.
        val playingTimeS = TimeUnit.MILLISECONDS.toSeconds(playingTimeMs)
        DebugLog.d(this, "onRelease: mBufferingTimeSec: $bufferingTimeSec , playingTimeSec: $playingTimeS, WatchSeconds: ${playingTimeS - bufferingTimeSec}")
        val playerWatchInfo = PlayerWatchInfo()
        // Watch seconds are the time played minus the last buffering estimate.
        playerWatchInfo.setWatchSeconds(playingTimeS - bufferingTimeSec)
        playerWatchInfo.setBufferingSeconds(bufferingTimeSec.toLong())
        playerWatchInfo.setPlayerType(SurfaceUtils.getPlayerType())
        playerWatchInfo.setStableWifiConnectionUsed(wifiConnected)
        playerWatchInfo.setStoppedByUser(playbackStarted)
        VoteManager.getInstance().onWatchComplete(playerWatchInfo)
    }

    fun markPlaybackStarted() {
        playbackStarted = true
    }

    fun andWifiConnected(wifiEnabled: Boolean) {
        // Only ever clears the flag. A false argument sets it to false, and a true argument leaves
        // it as it was.
        wifiConnected = wifiConnected and wifiEnabled
    }

    fun updateBufferingTime(bufferingTimeSecondsPerHour: Int) {
        // Scale the per-hour buffering rate by the elapsed playing time
        val bufferingS = bufferingTimeSecondsPerHour * (playingTimeMs + (if (playStartMs != 0L) System.currentTimeMillis() - playStartMs else 0L)) / (60 * 60 * 1000)
        DebugLog.d(this, "updateBuffering - bufferingTimeSecPerHour: $bufferingTimeSecondsPerHour, bufferingTimeSec: $bufferingS")
        bufferingTimeSec = bufferingS.toInt()
    }
}
