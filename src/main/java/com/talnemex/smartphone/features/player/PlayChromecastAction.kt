/*
 * Zero-argument callback that starts playback on the given Chromecast player on each invocation.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.smartphone.features.chromecast.ChromecastPlayer

internal class PlayChromecastAction constructor(private val player: ChromecastPlayer) : () -> Unit {
	private fun invokeAction() {
		player.play()
	}

	override fun invoke() {
		invokeAction()
	}
}
