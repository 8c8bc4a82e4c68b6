/*
 * Fills a match highlight row with an image, a title, a description and an optional date line. The
 * catch-up icon on the date view is set once at construction. bindItem rewrites only the texts and
 * the image on each bind.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setCompoundDrawableResources
import com.talnemex.smartphone.R
import com.talnemex.utils.DateFormatter
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.widgets.BaseImageView

class MatchHighlightViewHolder(
        itemView: View,
        onItemClick: (MatchHighlightItem) -> Unit
) : ItemViewHolder<MatchHighlightItem>(itemView, onItemClick) {

    private val image: BaseImageView = itemView.findViewById(R.id.image)
    private val title: TextView = itemView.findViewById(R.id.title)
    private val description: TextView = itemView.findViewById(R.id.subtitle)
    private val dateView: TextView = itemView.findViewById(R.id.date)

    init {
        // The tint reuses the date text colours so the icon matches the text; it is applied only
        // here because it does not depend on the item.
        dateView.setCompoundDrawableResources(startRes = R.drawable.ic_catchup, tint = dateView.textColors)
    }

    override fun bindItem(item: MatchHighlightItem) {
        image.setImageSource(item.image)
        title.setText(item.title)
        description.setText(item.description)
        // A null date sets null text, which clears a date left over from a previously bound item.
        dateView.text = item.date?.let {
            resources.getString(R.string.match_program_date, DateFormatter.instance.formatDayMonth(it))
        }
    }
}
