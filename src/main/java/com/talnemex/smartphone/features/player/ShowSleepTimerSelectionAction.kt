/*
 * Zero-argument callback that asks the controls mode controller to show sleep timer selection.
 */
package com.talnemex.smartphone.features.player

internal class ShowSleepTimerSelectionAction constructor(
	private val controller: ControlsModeController
) : () -> Unit {
	private fun invokeAction() {
		controller.showSleepTimerSelection()
	}

	override fun invoke() {
		invokeAction()
	}
}
