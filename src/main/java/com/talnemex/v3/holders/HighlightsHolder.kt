/*
 * Sets up a titled horizontal list for highlight items, fed through a DiffAdapter supplied by the
 * caller. Layout manager, spacing, snapping to the start edge and animation settings are applied
 * once in init; bind only updates the title and the items.
 */
package com.talnemex.v3.holders

import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.android.recycler.disableChangeAnimations
import app.ui.decoration.SpacingDecoration
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.talnemex.difflist.DiffAdapter
import com.talnemex.smartphone.R

class HighlightsHolder(itemView: View, private val adapter: DiffAdapter) {
    private val list: RecyclerView = itemView.findViewById(R.id.list)
    private val title: TextView = itemView.findViewById(R.id.title)

    init {
        list.disableChangeAnimations()
        // Keeps the horizontal list out of the parent's nested scrolling.
        list.isNestedScrollingEnabled = false
        SpacingDecoration.addTo(
            list,
            itemView.resources.getDimensionPixelSize(R.dimen.highlights_item_spacing)
        )
        list.layoutManager = LinearLayoutManager(list.context, RecyclerView.HORIZONTAL, false)
        GravitySnapHelper(Gravity.START).attachToRecyclerView(list)
    }

    fun bind(titleText: String?, items: List<Any>) {
        title.text = titleText
        adapter.setItems(items)
        // Items are handed to the adapter first, and the adapter is attached only on the first
        // bind, so later binds do not reattach it.
        if (this.list.adapter != adapter) {
            this.list.adapter = adapter
        }
    }
}
