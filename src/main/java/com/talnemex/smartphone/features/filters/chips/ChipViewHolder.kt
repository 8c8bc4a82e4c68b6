/*
 * Binds a ChipItem to a chip row. The title and icon are shown only when they have content, and
 * the row's selected state follows the item.
 */
package com.talnemex.smartphone.features.filters.chips

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R

class ChipViewHolder(view: View, onItemClick: (ChipItem) -> Unit) : ItemViewHolder<ChipItem>(view, onItemClick) {
    private val chipTitle = view.findViewById<TextView>(R.id.chip_title)
    private val iconView = view.findViewById<ImageView>(R.id.icon)

    override fun bindItem(item: ChipItem) {
        chipTitle.text = item.name
        // An empty name hides the title, so an icon-only chip shows no blank text.
        chipTitle.setVisible(item.name.isNotEmpty())

        iconView.setVisible(item.iconRes != null)
        // When iconRes is null, a recycled view keeps its old image, but the line above has
        // already hidden it.
        item.iconRes?.let { iconView.setImageResource(it) }

        itemView.isSelected = item.isSelected
    }
}
