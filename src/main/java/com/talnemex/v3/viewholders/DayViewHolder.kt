/*
 * Binds one tab in a row of days, whose label and colour depend on whether it is today and whether
 * it is selected.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.difflist.ItemWithSelection
import com.talnemex.smartphone.ColorResources
import com.talnemex.smartphone.StringIds
import com.talnemex.utils.DateFormatter
import com.talnemex.v3.items.Day
import com.talnemex.widgets.DailyEventsOnTabSelectedListener

class DayViewHolder(itemView: View, onItemClick: ((ItemWithSelection<Day>) -> Unit)) : ItemViewHolder<ItemWithSelection<Day>>(itemView, onItemClick) {
    private val dayView: TextView = itemView as TextView

    /**
     * Today shows the localized "today" string; any other day is formatted from its middleOfTheDay
     * value.
     */
    private fun formatDay(day: Day): String = if (day.isCurrent)
        resources.getString(StringIds.today)
    else
        DateFormatter.instance.formatDayMonthWeekDay(day.middleOfTheDay)

    override fun bindItem(item: ItemWithSelection<Day>) {
        // The selection flag goes into both the title formatting and the colour: active when
        // selected, accent otherwise.
        dayView.text = DailyEventsOnTabSelectedListener.TabTitleHelper.formatTitle(formatDay(item.item), item.selected)
        dayView.setTextColor(ContextCompat.getColorStateList(itemView.context, if (item.selected) ColorResources.active else ColorResources.accent))
    }
}
