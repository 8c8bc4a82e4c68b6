/*
 * Binds one option row, where the icon serves as the selected mark. A click reports the item that
 * is currently bound.
 */
package com.talnemex.smartphone.features.filters.dialog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setInvisible
import com.talnemex.smartphone.R

class FilterOptionViewHolder(itemView: View, onClick: (FilterItemSelection) -> Unit) : ItemViewHolder<FilterItemSelection>(itemView) {
    private val icon = itemView.findViewById<ImageView>(R.id.icon)
    private val title = itemView.findViewById<TextView>(R.id.title)

    init {
        // item is the most recently bound value; a click that arrives before any bind returns
        // early and does nothing.
        itemView.setOnClickListener { onClick(item ?: return@setOnClickListener) }
    }

    override fun bindItem(item: FilterItemSelection) {
        // The icon is hidden for an unselected option and shown for a selected one.
        icon.setInvisible(!item.isSelected)
        title.text = item.option.name
    }
}
