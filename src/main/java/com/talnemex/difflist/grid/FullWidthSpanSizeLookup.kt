package com.talnemex.difflist.grid

import androidx.recyclerview.widget.GridLayoutManager
import com.talnemex.difflist.DiffAdapter

/**
 * Gives items registered as full width the whole row of the grid, and every other item one span.
 */
class FullWidthSpanSizeLookup(
    private val layoutManager: GridLayoutManager,
    private val adapter: DiffAdapter
) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int =
        if (adapter.isFullWidth(position)) layoutManager.spanCount else 1
}
