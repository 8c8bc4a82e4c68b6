/*
 * Binds a program event row: its name, a title line made from weekday, date and time, and an icon
 * chosen by event type. Row clicks go to the base holder with onItemClick, while icon clicks are
 * wired here in init and send the bound item's info to onIconClicked.
 */
package com.talnemex.v3.viewholders

import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setInvisible
import com.talnemex.smartphone.R
import com.talnemex.utils.DateFormatter
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.ProgramEventItem

class EventViewHolder3(
    itemView: View,
    onItemClick: (ProgramEventItem) -> Unit,
    onIconClicked: (ProgramEventInfoItem) -> Unit
) : ItemViewHolder<ProgramEventItem>(itemView, onItemClick) {

    private val titleView = itemView.findViewById<TextView>(R.id.date_time)
    private val nameView = itemView.findViewById<TextView>(R.id.text)
    private val iconView = itemView.findViewById<ImageView>(R.id.icon)

    /**
     * Follows the device's 12- or 24-hour setting, unlike the weekday and date parts, which come
     * from DateFormatter.
     */
    private val timeFormat = DateFormat.getTimeFormat(itemView.context)

    init {
        iconView.setOnClickListener { handleIconClick(onIconClicked) }
    }

    override fun bindItem(item: ProgramEventItem) {
        nameView.text = item.name

        val day = DateFormatter.formatWeekDay(item.startAt)
        val date = DateFormatter.formatDayMonth(item.startAt)
        val time = timeFormat.format(item.startAt)
        titleView.text = resources.getString(R.string.event_date_time, day, date, time)
        val iconRes = when (item.type) {
            EventType.FUTURE -> R.drawable.ic_reminder
            EventType.FUTURE_WITH_REMINDER -> R.drawable.ic_reminder_active
            EventType.CATCHUP -> R.drawable.ic_catchup
            else -> null
        }
        // A hidden icon keeps its old drawable, and setInvisible below keeps its space so the name
        // and date stay aligned across rows.
        if (iconRes != null) {
            iconView.setImageResource(iconRes)
        }
        iconView.setInvisible(iconRes == null)
    }

    private fun handleIconClick(onIconClicked: (ProgramEventInfoItem) -> Unit) {
        // Does nothing when no item is bound or the item has no info.
        item?.info?.let { onIconClicked(it) }
    }
}
