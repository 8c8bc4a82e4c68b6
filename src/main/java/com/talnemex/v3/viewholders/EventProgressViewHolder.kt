/*
 * Binds a program event card: preview image, start time, a title with an optional subtitle line, a
 * time-range progress bar, and a type icon shown only for catch-up or reminder events.
 */
package com.talnemex.v3.viewholders

import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.DrawableRes
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.widgets.BaseImageView
import com.talnemex.widgets.TimelineProgressBar

class EventProgressViewHolder(itemView: View, onItemClick: ((ProgramEventItem) -> Unit)) : ItemViewHolder<ProgramEventItem>(itemView, onItemClick) {
    private val logoView: BaseImageView = itemView.findViewById(ResourceIds.logo)
    private val timeView: TextView = itemView.findViewById(ResourceIds.time)
    private val titleView: TextView = itemView.findViewById(ResourceIds.event_title)
    private val typeIconView: ImageView = itemView.findViewById(ResourceIds.type_icon)

    private val progressView: TimelineProgressBar = itemView.findViewById(ResourceIds.progress)

    override fun bindItem(item: ProgramEventItem) {
        logoView.setImageSource(item.preview)
        // The time format follows the device's 12/24-hour setting and is looked up on each bind.
        timeView.text = DateFormat.getTimeFormat(timeView.context).format(item.startAt)
        // A blank subtitle counts as missing, so the title never ends in an empty second line.
        val subtitle = if (item.subtitle.isNullOrBlank()) null else item.subtitle
        titleView.text = subtitle?.let { "${item.name}\n$it" } ?: item.name
        // The bar's range runs from the event's start to its end, both in epoch milliseconds.
        progressView.setRange(item.startAt.time, item.endAt.time)
        val imageRes = when (item.type) {
            EventType.CATCHUP -> DrawableRes.catchup
            EventType.FUTURE_WITH_REMINDER -> DrawableRes.reminder_icon
            else -> null
        }
        if (imageRes != null)
            typeIconView.setImageResource(imageRes)
        // Visibility is set on every bind, so a recycled row does not keep the previous event's
        // icon.
        typeIconView.setVisible(imageRes != null)
    }
}
