/*
 * Handles each new Chromecast player state by comparing its activity with the state stored on the
 * controller. On a switch between active and inactive it notifies the controller, reloads the
 * stream and reveals hidden controls. It then stores the new state and refreshes the controls.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.eventbasedplayer.state.PlayerLoadState
import com.talnemex.smartphone.features.chromecast.PlayerState
import com.talnemex.utils.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class ChromecastStateCollector constructor(
	private val controller: PlayerController,
	private val scope: CoroutineScope
) : FlowCollector<PlayerState> {
	override suspend fun emit(chromecastState: PlayerState) {
		val prevActivityState = controller.chromecastState is PlayerState.Active
		val newActivityState = chromecastState is PlayerState.Active
		// Chromecast has just became active or inactive
		if (prevActivityState != newActivityState) {
			controller.onChromecastActivityChanged()
			controller.streamLoader.reload()
			if (controller.controlsMode == ControlsMode.HIDDEN) {
				controller.controlsModeController.showControls()
			}
			// Playback starts only on becoming active, and only if loading is still pending or the
			// cast device already reports playback.
			if (newActivityState
				&& (controller.loadState is PlayerLoadState.Pending || chromecastState is PlayerState.Active.Playback)
			) {
				Log.debug(scope, "loadStreamAndPlay because of chromecast")
				controller.loadStreamAndPlay()
			}
		}
		// Stored only after the comparison above, because that comparison must read the previous
		// value.
		controller.chromecastState = chromecastState
		controller.updateControls()
	}
}
