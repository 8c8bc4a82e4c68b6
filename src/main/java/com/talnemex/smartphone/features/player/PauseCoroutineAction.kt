/*
 * Zero-argument callback that pauses the given coroutine player each time it is invoked.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.coroutineplayer.core.CoroutinePlayer

internal class PauseCoroutineAction constructor(private val player: CoroutinePlayer) : () -> Unit {
	private fun invokeAction() {
		player.pause()
	}

	override fun invoke() {
		invokeAction()
	}
}
