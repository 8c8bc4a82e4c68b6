/*
 * Creates the holder for program event cards. The view is sized to the card column count before
 * the holder binds it with a handler that opens the event's details.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.Colors
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.EventViewHolder

class ProgramEventHolderFactory(private val router: Router) {
    operator fun invoke(register: Unit, view: View): ItemViewHolder<ProgramEventInfoItem> {
        with(DiffAdapterUtils) { view.applyGridItemWidth(Colors.cardColumns) }
        return EventViewHolder(view, ProgramEventClickListener(router)::onItemClick)
    }
}
