/*
 * Adds lambda-based scroll listeners to a RecyclerView: near the end of the list, on every scroll,
 * on scroll-state changes and on layout changes. The end and layout variants go through
 * EndlessScrollListener, so they fire only when its snapshot changes. Each call adds a new
 * listener.
 */
package app.android.recycler

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

fun RecyclerView.addOnEndReachedListener(threshold: Int = 2, onEndReached: () -> Unit) {
    addOnScrollListener(EndlessScrollListener(object : EndlessScrollListener.ItemsLaidOutCallback {
        override fun onItemsLaidOut(spanCount: Int, itemCount: Int, firstVisiblePosition: Int, childCount: Int) {
            val remainder = itemCount - firstVisiblePosition - childCount
            // Counts rows left after the visible ones; e.g. 50 items, first position 30, 12
            // children and 3 spans give 8 / 3 = 2 rows, which meets the default threshold of 2.
            if (remainder / spanCount <= threshold) {
                onEndReached()
            }
        }
    }))
}

fun RecyclerView.addOnScrolledListener(listener: () -> Unit) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            listener()
        }
    })
}

fun RecyclerView.addOnScrollStateChangedListener(listener: (newState: Int) -> Unit) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            listener.invoke(newState)
        }
    })
}

fun RecyclerView.addOnLaidOutListener(listener: (firstVisiblePosition: Int, childCount: Int) -> Unit) {
    addOnScrollListener(EndlessScrollListener(object : EndlessScrollListener.ItemsLaidOutCallback {
        override fun onItemsLaidOut(spanCount: Int, itemCount: Int, firstVisiblePosition: Int, childCount: Int) {
            listener(firstVisiblePosition, childCount)
        }
    }))
}

fun RecyclerView.disableChangeAnimations() {
    (itemAnimator as? SimpleItemAnimator)?.setSupportsChangeAnimations(false)
}
