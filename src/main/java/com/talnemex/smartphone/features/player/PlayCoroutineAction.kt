/*
 * Zero-argument callback that starts playback on the given coroutine player on each invocation.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.coroutineplayer.core.CoroutinePlayer

internal class PlayCoroutineAction constructor(private val player: CoroutinePlayer) : () -> Unit {
	private fun invokeAction() {
		player.play()
	}

	override fun invoke() {
		invokeAction()
	}
}
