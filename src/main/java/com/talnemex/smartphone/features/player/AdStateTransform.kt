/*
 * Picks which ad state flow to emit for a given Chromecast state: while casting is inactive, every
 * state observed from the ad manager is relayed; otherwise a single idle state is emitted.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.ad.AdPlayerState
import com.talnemex.kotlin.extensions.rx.asFlow
import com.talnemex.smartphone.features.chromecast.PlayerState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal class AdStateTransform constructor(private val controller: PlayerController) {
	suspend fun FlowCollector<AdPlayerState>.transform(chromecastState: PlayerState) {
		emitAll(
			when (chromecastState) {
				// Chromecast is not active, follow the ad state
				!is PlayerState.Active -> {
					controller.adManager.observeAdState().asFlow()
				}
				is PlayerState.Active.Playback -> {
					// Cast playback also stores the position derived from the cast progress as an
					// Int; a null position keeps the previous value.
					controller.positionFromProgress(chromecastState.progress)?.let {
						controller.chromecastPosition = it.toInt()
					}
					flowOf(AdPlayerState.Idle(true))
				}
				else -> flowOf(AdPlayerState.Idle(true))
			}
		)
	}
}
