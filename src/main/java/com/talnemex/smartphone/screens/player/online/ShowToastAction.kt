/*
 * A view action that shows a toast with the stored text and duration.
 */
package com.talnemex.smartphone.screens.player.online

internal class ShowToastAction(
    private val text: String,
    private val duration: Int
) : (OnlinePlayerView) -> Unit {
    override fun invoke(view: OnlinePlayerView) = with(view) {
        showToast(text, duration)
    }
}
