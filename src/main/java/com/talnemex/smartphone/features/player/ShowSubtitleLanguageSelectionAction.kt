/*
 * Zero-argument callback that asks the controls mode controller to show subtitle language
 * selection.
 */
package com.talnemex.smartphone.features.player

internal class ShowSubtitleLanguageSelectionAction constructor(
	private val controller: ControlsModeController
) : () -> Unit {
	private fun invokeAction() {
		controller.showSubtitleLanguageSelection()
	}

	override fun invoke() {
		invokeAction()
	}
}
