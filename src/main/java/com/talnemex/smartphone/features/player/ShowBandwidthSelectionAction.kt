/*
 * Zero-argument callback that asks the controls mode controller to show bandwidth selection.
 */
package com.talnemex.smartphone.features.player

internal class ShowBandwidthSelectionAction constructor(
	private val controller: ControlsModeController
) : () -> Unit {
	private fun invokeAction() {
		controller.showBandwidthSelection()
	}

	override fun invoke() {
		invokeAction()
	}
}
