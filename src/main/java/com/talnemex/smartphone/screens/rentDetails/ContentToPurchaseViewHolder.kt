/*
 * Shows one purchasable content row. A season gets a formatted season-number title with the series
 * title below it; any other content shows its own title with the subtitle hidden.
 */
package com.talnemex.smartphone.screens.rentDetails

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ContentToPurchase

class ContentToPurchaseViewHolder(itemView: View) : ItemViewHolder<ContentToPurchaseWrapper>(itemView) {
    private val title = itemView.findViewById<TextView>(R.id.title)
    private val subtitle = itemView.findViewById<TextView>(R.id.subtitle)

    override fun bindItem(item: ContentToPurchaseWrapper) {
        val content = item.content
        // The subtitle's visibility is set on every bind, so a recycled row never keeps an earlier
        // season's subtitle.
        if (content is ContentToPurchase.Season) {
            title.text = resources.getString(R.string.season_title_format, content.number.toString())
            subtitle.text = content.seriesTitle
            subtitle.setVisible(true)
        } else {
            title.text = content.title
            subtitle.setVisible(false)
        }
    }
}
