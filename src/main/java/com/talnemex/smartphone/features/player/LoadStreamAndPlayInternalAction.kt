/*
 * Binds one stream to the controller, so that calling run later plays exactly that stream.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.v3.items.StreamItem

internal class LoadStreamAndPlayInternalAction constructor(
	private val controller: PlayerController,
	private val stream: StreamItem
) {
	fun run() {
		controller.playStream(stream)
	}
}
