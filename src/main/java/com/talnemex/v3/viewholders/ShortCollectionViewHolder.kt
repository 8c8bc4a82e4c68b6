/*
 * Binds a collection header row: the title shows the collection name, and a more button, visible
 * only when the item sets showMore, hands the bound collection to onMoreClick.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.CollectionHeaderItem
import com.talnemex.v3.items.ShortCollectionItem

class ShortCollectionViewHolder(itemView: View, private val onMoreClick: (ShortCollectionItem) -> Unit) : ItemViewHolder<CollectionHeaderItem>(itemView) {
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val moreButton: Button = itemView.findViewById(R.id.more_button)

    init {
        moreButton.setOnClickListener { onMoreClicked() }
    }

    private fun onMoreClicked() {
        // The bound item is read when the click happens, so when no item is bound the callback is
        // not called.
        item?.collection?.let { onMoreClick(it) }
    }

    override fun bindItem(item: CollectionHeaderItem) {
        titleView.text = item.collection.name
        moreButton.setVisible(item.showMore)
    }
}
