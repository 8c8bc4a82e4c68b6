/*
 * Shows a segment as a titled horizontal list through HighlightsHolder, plus a "more" button that
 * hands the bound segment to onMoreClick.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.Button
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.utils.DiffAdapterUtils
import com.talnemex.v3.holders.HighlightsHolder
import com.talnemex.v3.items.SegmentItem
import com.talnemex.v3.navigation.Router

class SegmentViewHolder<T : SegmentItem>(
    itemView: View,
    router: Router,
    adapter: DiffAdapter = DiffAdapterUtils.instance.createHorizontalAdapter(router),
    onMoreClick: (T) -> Unit = { }
) : ItemViewHolder<T>(itemView) {
    private val contentHolder = HighlightsHolder(itemView, adapter)

    init {
        itemView.findViewById<Button>(R.id.more).setOnClickListener { onMoreClicked(onMoreClick) }
    }

    private fun onMoreClicked(onMoreClick: (T) -> Unit) {
        // Before the first bind there is no item, so the click is ignored.
        item?.let(onMoreClick)
    }

    override fun bindItem(item: T) {
        contentHolder.bind(item.name, item.items)
        // The button shows when the segment reports more items or has more than 10; 11 items shows
        // it even if hasMoreItems is false, and exactly 10 does not.
        itemView.findViewById<Button>(R.id.more).setVisible(item.hasMoreItems || item.items.size > MAX_TO_SHOW)
    }

    companion object {
        private const val MAX_TO_SHOW = 10
    }
}
