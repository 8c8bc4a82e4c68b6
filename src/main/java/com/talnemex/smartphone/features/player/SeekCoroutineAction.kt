/*
 * Callback that takes an Int position and passes it to the coroutine player's seekTo on each call.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.coroutineplayer.core.CoroutinePlayer

internal class SeekCoroutineAction constructor(private val player: CoroutinePlayer) : (Int) -> Unit {
	private fun invokeAction(position: Int) {
		player.seekTo(position)
	}

	override fun invoke(position: Int) {
		invokeAction(position)
	}
}
