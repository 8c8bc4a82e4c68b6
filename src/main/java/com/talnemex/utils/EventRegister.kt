/*
 * Creates an EventViewHolder for each view and gives it an EventClick bound to this register's
 * router.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.EventViewHolder

internal class EventRegister(private val router: Router) :
    (Unit, View) -> ItemViewHolder<ProgramEventInfoItem> {
    override fun invoke(scope: Unit, view: View) = EventViewHolder(view, EventClick(router))
}
