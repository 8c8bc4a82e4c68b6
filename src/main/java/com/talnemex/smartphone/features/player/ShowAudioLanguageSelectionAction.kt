/*
 * Zero-argument callback that asks the controls mode controller to show audio language selection.
 */
package com.talnemex.smartphone.features.player

internal class ShowAudioLanguageSelectionAction constructor(
	private val controller: ControlsModeController
) : () -> Unit {
	private fun invokeAction() {
		controller.showAudioLanguageSelection()
	}

	override fun invoke() {
		invokeAction()
	}
}
