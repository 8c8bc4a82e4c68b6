/*
 * Binds a MatchInfoItem into a row with an image, a title, a channel name and a date line. Both
 * the wording and the start icon of the date line depend on the event type. Catch-up events get
 * the match-program date string. Other events show the today string when startAt falls on the
 * current day, or otherwise a day-month date.
 */
package com.talnemex.v3.viewholders

import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setCompoundDrawableResources
import com.talnemex.smartphone.R
import com.talnemex.utils.DateFormatter
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.widgets.BaseImageView

class MatchInfoViewHolder(
        itemView: View,
        onItemClick: (MatchInfoItem) -> Unit
) : ItemViewHolder<MatchInfoItem>(itemView, onItemClick) {

    private val image: BaseImageView = itemView.findViewById(R.id.image)
    private val title: TextView = itemView.findViewById(R.id.title)
    private val subtitle: TextView = itemView.findViewById(R.id.subtitle)
    private val date: TextView = itemView.findViewById(R.id.date)

    override fun bindItem(item: MatchInfoItem) {
        // The banner wins when it is present; otherwise the event preview is used, which is null
        // when there is no event.
        image.setImageSource(item.banner ?: item.event?.preview)
        title.setText(item.title)
        subtitle.text = item.event?.channelName
        date.text = if (item.event?.type == EventType.CATCHUP) {
            resources.getString(R.string.match_program_date, DateFormatter.instance.formatDayMonth(item.startAt))
        } else {
            if (DateUtils.isToday(item.startAt.time))
                resources.getString(R.string.today)
            else DateFormatter.instance.formatDayMonth(item.startAt)
        }
        // This is recomputed on every bind, and null is passed for any type other than catch-up or
        // reminder, including when the event is null.
        date.setCompoundDrawableResources(
                startRes = when (item.event?.type) {
                    EventType.CATCHUP -> R.drawable.ic_catchup
                    EventType.FUTURE_WITH_REMINDER -> R.drawable.ic_reminder
                    else -> null
                },
                tint = date.textColors
        )
    }
}
