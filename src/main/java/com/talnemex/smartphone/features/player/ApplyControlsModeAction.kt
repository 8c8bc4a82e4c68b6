/*
 * Sets the controller's controls mode and publishes state only when the mode actually changes, so
 * repeats publish nothing.
 */
package com.talnemex.smartphone.features.player

internal class ApplyControlsModeAction(
	private val controller: PlayerController
) : (ControlsMode) -> Unit {
	private fun applyControlsMode(mode: ControlsMode) {
		if (controller.controlsMode != mode) {
			controller.controlsMode = mode
			controller.publishState()
		}
	}

	override fun invoke(mode: ControlsMode) {
		applyControlsMode(mode)
	}
}
