/*
 * Shows a ChipsListItem as a horizontal nested list of chips. This holder owns one DiffAdapter of
 * ChipViewHolders and passes each chip click to onItemClicked. Each bind hands the new chip list
 * to the adapter, which diffs it against the old one.
 */
package com.talnemex.smartphone.features.filters.chips

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.android.recycler.disableChangeAnimations
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.difflist.register
import com.talnemex.smartphone.R

class CollectionFilterChipsViewHolder(
        itemView: View,
        private val onItemClicked: (ChipItem) -> Unit
) : ItemViewHolder<ChipsListItem>(itemView) {
    private val list = itemView.findViewById<RecyclerView>(R.id.list)
    private val layoutManager = LinearLayoutManager(list.context, LinearLayoutManager.HORIZONTAL, false)
    private val adapter = DiffAdapter.create {
        register<ChipItem>(R.layout.row_chip) { ChipViewHolder(it, onItemClicked) }
    }

    init {
        list.layoutManager = layoutManager
        // Turning off change animations lets a chip whose selection toggles redraw in place.
        list.disableChangeAnimations()
        list.adapter = adapter
    }

    override fun bindItem(item: ChipsListItem) {
        adapter.setItems(item.chips)
        // If the list is at its start, it stays pinned there. A clean chip inserted at position 0
        // then comes into view, instead of the list staying anchored on the former first chip.
        if (layoutManager.findFirstVisibleItemPosition() == 0) {
            layoutManager.scrollToPosition(0)
        }
    }
}
