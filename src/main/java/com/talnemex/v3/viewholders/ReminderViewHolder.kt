/*
 * Binds a MatchInfoItem by handing all view work to an EventInfoHolder built on the same item
 * view, which also receives the reminder click callback; the item click callback may be null.
 */
package com.talnemex.v3.viewholders

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.v3.holders.EventInfoHolder
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.ProgramEventInfoItem

class ReminderViewHolder(
        itemView: View,
        onReminderClick: (ProgramEventInfoItem) -> Unit,
        onItemClick: ((MatchInfoItem) -> Unit)?
) : ItemViewHolder<MatchInfoItem>(itemView, onItemClick) {

    private val reminderHolder = EventInfoHolder(itemView, onReminderClick)

    override fun bindItem(item: MatchInfoItem) {
        reminderHolder.bind(item)
    }
}
