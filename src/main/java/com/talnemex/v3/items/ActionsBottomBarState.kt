/*
 * Holds a bottom bar's actions, each with an optional icon, a label and a click handler.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable

data class ActionsBottomBarState(val actions: List<Action>) {
    data class Action(
        val iconRes: Int?,
        val text: String,
        val onClick: () -> Unit
    ) : Identifiable {
        /**
         * Equal labels give equal ids.
         */
        override val id = text
    }
}
