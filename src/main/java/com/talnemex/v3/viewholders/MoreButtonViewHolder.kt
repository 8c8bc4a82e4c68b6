/*
 * Binds a "more" button that shows only when the item has more entries. A click sends the bound
 * item's stage to the callback.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.Button
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.MoreItem
import com.talnemex.v3.items.Stage

class MoreButtonViewHolder(
    itemView: View,
    onMoreClick: (Stage.SingleTableStage) -> Unit
) : ItemViewHolder<MoreItem>(itemView) {
    private val moreButton = itemView.findViewById<Button>(R.id.more_button)

    init {
        moreButton.setOnClickListener { handleMoreClick(onMoreClick) }
    }

    override fun bindItem(item: MoreItem) {
        moreButton.setVisible(item.hasMore)
    }

    private fun handleMoreClick(onMoreClick: (Stage.SingleTableStage) -> Unit) {
        // No call is made when nothing is bound yet or the stage is null.
        item?.stage?.let(onMoreClick)
    }
}
