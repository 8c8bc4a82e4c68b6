/*
 * Zero-argument callback that pauses the given Chromecast player each time it is invoked.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.smartphone.features.chromecast.ChromecastPlayer

internal class PauseChromecastAction constructor(private val player: ChromecastPlayer) : () -> Unit {
	private fun invokeAction() {
		player.pause()
	}

	override fun invoke() {
		invokeAction()
	}
}
