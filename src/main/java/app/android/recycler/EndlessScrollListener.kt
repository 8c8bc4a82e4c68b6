/*
 * Watches RecyclerView scrolls and reports the layout only when the child count, first visible
 * adapter position or item count differs from the last report. The three last fields hold that
 * snapshot and start at zero, so the first scroll that finds a laid-out child always reports,
 * since its child count is at least one.
 */
package app.android.recycler

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class EndlessScrollListener(
    private val callback: ItemsLaidOutCallback
) : RecyclerView.OnScrollListener() {

    private var lastChildCount: Int = 0
    private var lastFirstVisiblePosition: Int = 0
    private var lastItemCount: Int = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val layoutManager = recyclerView.layoutManager ?: return
        val itemCount = layoutManager.itemCount
        val childCount = layoutManager.childCount
        // With no laid-out child there is no position to report, so the scroll is ignored without
        // touching the snapshot.
        val firstVisibleView = layoutManager.getChildAt(0) ?: return

        val firstVisiblePosition = layoutManager.getPosition(firstVisibleView)
        if (lastChildCount != childCount
            || lastFirstVisiblePosition != firstVisiblePosition
            || lastItemCount != itemCount
        ) {
            this.lastChildCount = childCount
            this.lastFirstVisiblePosition = firstVisiblePosition
            this.lastItemCount = itemCount
            // Non-grid layout managers report one span.
            val spanCount = (layoutManager as? GridLayoutManager)?.spanCount ?: 1
            callback.onItemsLaidOut(
                spanCount = spanCount,
                itemCount = itemCount,
                firstVisiblePosition = firstVisiblePosition,
                childCount = childCount
            )
        }
    }

    interface ItemsLaidOutCallback {
        fun onItemsLaidOut(spanCount: Int, itemCount: Int, firstVisiblePosition: Int, childCount: Int)
    }
}
