/*
 * Receives each ad player state from a flow, logs it alongside the controller's current Chromecast
 * state, and passes it to the controller.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.ad.AdPlayerState
import com.talnemex.utils.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class AdStateCollector constructor(
	private val scope: CoroutineScope,
	private val controller: PlayerController
) : FlowCollector<AdPlayerState> {
	override suspend fun emit(adState: AdPlayerState) {
		Log.debugFor(scope, "observeState() adState = ${adState.javaClass.name} chromecastState=${controller.chromecastState}")
		controller.setAdPlayerState(adState)
	}
}
