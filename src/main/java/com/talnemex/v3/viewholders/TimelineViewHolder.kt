/*
 * Binds a program event row with a preview image, a name, a start-to-end time range in the
 * device's time format, and a progress bar ranged over the event's start and end in epoch
 * milliseconds. A catch-up icon goes at the end of the time text only for catch-up events; for any
 * other type, null is passed instead.
 */
package com.talnemex.v3.viewholders

import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setCompoundDrawableResources
import com.talnemex.smartphone.R
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.widgets.BaseImageView
import com.talnemex.widgets.TimelineProgressBar

class TimelineViewHolder(
        itemView: View,
        onItemClick: (ProgramEventItem) -> Unit
) : ItemViewHolder<ProgramEventItem>(itemView, onItemClick) {

    private val image: BaseImageView = itemView.findViewById(R.id.image)
    private val title: TextView = itemView.findViewById(R.id.title)
    private val timeText: TextView = itemView.findViewById(R.id.time)
    private val timelineBar: TimelineProgressBar = itemView.findViewById(R.id.progress)
    private val ntp = Ntp.getInstance(itemView.context)

    override fun bindItem(item: ProgramEventItem) {
        image.setImageSource(item.preview)
        title.setText(item.name)
        timelineBar.setRange(item.startAt.time, item.endAt.time)
        with(timeFormat) {
            val start = format(item.startAt)
            val end = format(item.endAt)
            // Example: with a 24-hour device setting, an event from 20:00 to 21:30 shows "20:00 -
            // 21:30".
            timeText.text = "$start - $end"
        }
        timeText.setCompoundDrawableResources(
                endRes = R.drawable.ic_catchup.takeIf { item.type == EventType.CATCHUP },
                tint = timeText.textColors
        )
    }

    companion object {
        /**
         * Created once from the application context and shared by every holder, so it keeps the
         * 12/24-hour setting that was in effect when it was first loaded.
         */
        private val timeFormat = DateFormat.getTimeFormat(TvApplication.instance)
    }
}
