/*
 * A view action that hands a program event to navigation, which shows its details or plays it.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.v3.items.ProgramEventInfoItem

internal class ShowEventAction(
        private val item: ProgramEventInfoItem
) : (OnlinePlayerView) -> Unit {
    override fun invoke(view: OnlinePlayerView) {
        view.navigation.showEventDetailsOrPlay(item)
    }
}
