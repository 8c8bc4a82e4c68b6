/*
 * Builds the grid card for a scheduled event: the factory makes a Holder bound to the card's view,
 * and the holder shows the preview, channel logo, name and a ring with the share of the event
 * already passed. A tap passes the event to ProgramEventClickListener.
 */
package com.talnemex.utils

import android.view.View
import android.widget.TextView
import com.bikomobile.donutprogress.DonutProgress
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.items.ScheduleEventSegmentItem
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.BaseImageView

/**
 * Grid card of a scheduled event (item_schedule_event_segment): preview, channel logo, title and
 * how much of the event has passed; a tap opens the event.
 */
class GridOnAtvScheduleEventHolder(private val router: Router) : (Unit, View) -> ItemViewHolder<ScheduleEventSegmentItem> {

    override fun invoke(register: Unit, view: View): ItemViewHolder<ScheduleEventSegmentItem> {
        // One listener per holder; each tap passes the bound item's event to it.
        val click = ProgramEventClickListener(router)
        return Holder(view) { click.onItemClick(it.event) }
    }

    private class Holder(itemView: View, onItemClick: (ScheduleEventSegmentItem) -> Unit) :
        ItemViewHolder<ScheduleEventSegmentItem>(itemView, onItemClick) {
        private val preview: BaseImageView = itemView.findViewById(ResourceIds.preview)
        private val logo: BaseImageView = itemView.findViewById(ResourceIds.logo)
        private val title: TextView = itemView.findViewById(ResourceIds.title)
        private val progress: DonutProgress = itemView.findViewById(ResourceIds.progress)

        override fun bindItem(item: ScheduleEventSegmentItem) {
            val event = item.event
            preview.setImageSource(event.preview)
            logo.setImageSource(event.channelLogo)
            title.text = event.name
            // Length and elapsed time are both in milliseconds, measured from the event's start.
            val length = event.endAt.time - event.startAt.time
            val passed = System.currentTimeMillis() - event.startAt.time
            progress.max = 100
            // Read once at bind time, so the ring does not advance while it stays on screen.
            // Example: a one-hour event (3,600,000 ms) that is 900,000 ms in gives 25. Before the
            // start it shows 0, after the end 100, and a zero or negative length gives 0.
            progress.progress = if (length > 0) (passed * 100 / length).coerceIn(0L, 100L).toInt() else 0
        }
    }
}
