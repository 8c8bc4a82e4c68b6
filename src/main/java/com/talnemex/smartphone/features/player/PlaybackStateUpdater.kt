/*
 * Forwards each playback status and state pair unchanged to the controller's playback listener
 * whenever update is called.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.eventbasedplayer.state.PlaybackStatus

internal class PlaybackStateUpdater constructor(private val controller: PlayerController) {
	fun update(status: PlaybackStatus, state: PlaybackState) {
		controller.playbackListener.onPlaybackStateChanged(status, state)
	}

}
