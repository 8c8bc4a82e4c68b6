/*
 * Flow collector that hands every emitted player load state straight to the controller's load
 * state handler.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.eventbasedplayer.state.PlayerLoadState
import kotlinx.coroutines.flow.FlowCollector

internal class PlayerStateCollector constructor(
	private val controller: PlayerController
) : FlowCollector<PlayerLoadState> {
	override suspend fun emit(loadState: PlayerLoadState) {
		controller.onLoadStateChanged(loadState)
	}
}
