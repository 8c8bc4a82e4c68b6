/*
 * A view action that displays a fixed message string on the view.
 */
package com.talnemex.smartphone.screens.player.online

internal class ShowMessageAction(
        private val message: String
) : (OnlinePlayerView) -> Unit {
    override fun invoke(view: OnlinePlayerView) {
        view.showMessage(message)
    }
}
