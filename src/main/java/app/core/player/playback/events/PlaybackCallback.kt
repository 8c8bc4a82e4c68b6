package app.core.player.playback.events

import app.player.core.events.listener.PlaybackListener

/**
 * A [PlaybackListener] for the HUD: start, pause and stop of the player arrive as playing, paused
 * and stop requested.
 */
interface PlaybackCallback : PlaybackListener {
    fun onStopRequested() {}
    fun onPlaying() {}
    fun onPaused() {}

    override fun onStart() = onPlaying()
    override fun onPause() = onPaused()
    override fun onStop() = onStopRequested()
}
