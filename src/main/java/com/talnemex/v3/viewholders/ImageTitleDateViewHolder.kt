/*
 * Binds a list row to a poster image, a title and an optional date line, and passes the click
 * callback on to the base holder.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.smartphone.R
import com.talnemex.smartphone.StringIds
import com.talnemex.utils.DateFormatter
import com.talnemex.v3.items.ImageTitleDateItem
import com.talnemex.widgets.BaseImageView
import java.util.Date

class ImageTitleDateViewHolder(itemView: View, onItemClick: ((ImageTitleDateItem) -> Unit)?) : ItemViewHolder<ImageTitleDateItem>(itemView, onItemClick) {

    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val dateView: TextView = itemView.findViewById(R.id.date)
    private val posterView: BaseImageView = itemView.findViewById(R.id.image)

    /**
     * Joins the day part and the time with a comma and a space; formatDateOrToday is given the
     * today string id, so the day part may read as that label instead of a date.
     */
    private fun formatDate(date: Date) = DateFormatter.formatDateOrToday(date, context, StringIds.today) + ", " + DateFormatter.formatTime(date, context)

    override fun bindItem(item: ImageTitleDateItem) {
        posterView.setImageSource(item.image)
        titleView.text = item.title
        // A null date passes null to setTextOrGone, so formatDate runs only when the item has a
        // date.
        dateView.setTextOrGone(item.date?.let { formatDate(it) })
    }
}
