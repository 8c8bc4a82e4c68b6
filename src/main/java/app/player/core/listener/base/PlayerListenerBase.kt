package app.player.core.listener.base

import app.player.core.events.listener.PlaybackAdapter

/**
 * Playback listener base for trackers: a start checks the network and then reports the play.
 */
abstract class PlayerListenerBase : PlaybackAdapter() {
    open fun onPlay() {}

    open fun onNetworkCheck() {}

    override fun onStart() {
        onNetworkCheck()
        onPlay()
    }
}
