/*
 * Binds a ProgramEventInfoItem into an event row with a poster, the channel name, a title prefixed
 * by the start time, a date line and a timeline progress bar. The date line's wording and start
 * icon depend on the event type. Views are looked up once in init and reused on every bindItem
 * call. The time format is held in the companion object, so all instances share it.
 */
package com.talnemex.v3.viewholders

import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import com.talnemex.app.TvApplication
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setCompoundDrawableResources
import com.talnemex.smartphone.R
import com.talnemex.utils.DateFormatter
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.widgets.BaseImageView
import com.talnemex.widgets.TimelineProgressBar

class EventViewHolder(itemView: View, onItemClick: (item: ProgramEventInfoItem) -> Unit) : ItemViewHolder<ProgramEventInfoItem>(itemView, onItemClick) {
    private val poster: BaseImageView
    private val timelineProgress: TimelineProgressBar
    private val title: TextView
    private val channelName: TextView
    private val dateText: TextView


    init {
        poster = itemView.findViewById(R.id.poster)
        timelineProgress = itemView.findViewById(R.id.event_list_item_progress_bar_timeline)
        title = itemView.findViewById(R.id.title)
        channelName = itemView.findViewById(R.id.event_list_item_text_view_channel)
        dateText = itemView.findViewById(R.id.event_list_item_text_view_date)
    }

    override fun bindItem(item: ProgramEventInfoItem) {
        poster.setImageSource(item.preview)
        channelName.text = item.channelName
        title.text = "${timeFormat.format(item.startAt)} ${item.name}"
        // CATCHUP is checked first, so a catch-up event that started today still gets the catch-up
        // date string rather than the today label. For other events, one starting today shows
        // R.string.today and one starting on another day shows the day-month text.
        dateText.text = when {
            item.type == EventType.CATCHUP -> resources.getString(
                    R.string.catchupDateFormat,
                    DateFormatter.instance.formatDayMonth(item.startAt)
            )
            DateUtils.isToday(item.startAt.time) -> resources.getString(R.string.today)
            else -> DateFormatter.instance.formatDayMonth(item.startAt)
        }
        // Only CATCHUP and FUTURE_WITH_REMINDER get a start icon; every other type passes null as
        // startRes.
        val iconResId = when (item.type) {
            EventType.CATCHUP -> R.drawable.catchup_icon
            EventType.FUTURE_WITH_REMINDER -> R.drawable.ic_notification_grey
            else -> null
        }
        // The tint reuses the date text's own color list, so the icon follows the text color.
        dateText.setCompoundDrawableResources(
                startRes = iconResId,
                tint = dateText.textColors
        )
        // The range is given in epoch milliseconds, taken from the event's start and end dates.
        timelineProgress.setRange(item.startAt.time, item.endAt.time)
    }

    companion object {
        /**
         * This is built on first use of the companion from the application context, so it reflects
         * the device's time format setting at that moment rather than at each bind.
         */
        private val timeFormat = android.text.format.DateFormat.getTimeFormat(TvApplication.context)
    }
}
