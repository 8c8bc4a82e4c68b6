/*
 * Connects rendering surface events to the coroutine player: new surfaces are attached to it and
 * video sizes are published through it.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.coroutineplayer.core.CoroutinePlayer
import com.talnemex.coroutineplayer.core.SurfaceCallback
import com.talnemex.eventbasedplayer.state.VideoSize
import com.talnemex.libhud.HudManager
import com.talnemex.libmediaplayercommon.base.player.CallbackRegistration

class PlayerSurfaceListener constructor(
	private val player: CoroutinePlayer,
	private val controller: PlayerController
) : SurfaceCallback {
	override fun onSurfaceChanged(surface: CallbackRegistration) {
		player.attachSurface(surface)
	}

	override fun onSizeChanged(size: VideoSize) {
		player.publishSize(size)
	}

	override fun onSurfaceDestroyed() {
		controller.handleBackground()
		// Background handling above runs on every surface loss, even when the surface stays
		// attached for the hud.
		if (!HudManager.isHudShown()) {
			// Detach the surface only while the player is not shown in the hud
			player.detachSurface()
		}
	}

}
