/*
 * Callback that takes an Int position and asks the Chromecast player to seek there on each call.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.smartphone.features.chromecast.ChromecastPlayer

internal class SeekChromecastAction constructor(private val player: ChromecastPlayer) : (Int) -> Unit {
	private fun invokeAction(position: Int) {
		player.seek(position)
	}

	override fun invoke(position: Int) {
		invokeAction(position)
	}
}
