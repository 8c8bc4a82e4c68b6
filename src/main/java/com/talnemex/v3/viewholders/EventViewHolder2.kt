/*
 * Binds a compact schedule row of start time and title. Styling depends on the event type: bold
 * and active colour for the current event, a muted colour for past and catch-up events. A tinted
 * trailing icon appears for catch-up or reminder events.
 */
package com.talnemex.v3.viewholders

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setCompoundDrawableResources
import com.talnemex.smartphone.ColorResources
import com.talnemex.smartphone.DimenRes
import com.talnemex.smartphone.DrawableRes
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.ProgramEventItem

class EventViewHolder2(itemView: View, onItemClick: (ProgramEventItem) -> Unit) : ItemViewHolder<ProgramEventItem>(itemView, onItemClick) {
    private val timeView = itemView.findViewById<TextView>(ResourceIds.time)
    private val titleView = itemView.findViewById<TextView>(ResourceIds.title)

    init {
        // The minimum width is set once per holder from the clock format, so every row's time
        // column has the same width and the titles line up.
        val timeLayoutWidth = if (DateFormat.is24HourFormat(timeView.context))
            DimenRes.time_width_24h
        else
            DimenRes.time_width_12h
        timeView.minWidth = resources.getDimensionPixelSize(timeLayoutWidth)
    }

    override fun bindItem(item: ProgramEventItem) {
        // Only the current event is bold; both views are set explicitly each time, so a recycled
        // row loses any bold from before.
        val typeRes = if (item.type == EventType.CURRENT) Typeface.BOLD else Typeface.NORMAL
        val colorResource = when (item.type) {
            EventType.CURRENT -> ColorResources.active
            EventType.PAST, EventType.CATCHUP -> ColorResources.inactive
            else -> ColorResources.regular
        }
        val color = ContextCompat.getColor(timeView.context, colorResource)

        // The style is applied on top of the view's existing typeface, so the font family is kept.
        timeView.setTypeface(Typeface.create(timeView.typeface, typeRes))
        timeView.text = DateFormat.getTimeFormat(timeView.context).format(item.startAt)
        timeView.setTextColor(color)

        titleView.setTypeface(Typeface.create(titleView.typeface, typeRes))
        titleView.setTextColor(color)
        titleView.text = item.name
        // Events of other types get a null end drawable, which removes the icon left from a
        // previous bind.
        val actionDrawable = when (item.type) {
            EventType.CATCHUP -> DrawableRes.catchup
            EventType.FUTURE_WITH_REMINDER -> DrawableRes.reminder
            else -> null
        }
        // The icon is always tinted with the accent colour, whatever colour the text uses.
        titleView.setCompoundDrawableResources(endRes = actionDrawable, tint = ColorStateList.valueOf(ContextCompat.getColor(titleView.context, ColorResources.accent)))
    }
}
