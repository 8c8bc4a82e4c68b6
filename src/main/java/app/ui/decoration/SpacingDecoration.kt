package app.ui.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * @param left  spacing before the item
 * @param right spacing after the item
 * @param top   spacing before the item
 * @param bottom spacing after the item
 *
 * Note that all parameters are dimensions in pixels
 */
class SpacingDecoration(
    private val left: Int,
    private val right: Int,
    private val top: Int,
    private val bottom: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Every item gets the same offsets, so neighbours are separated by right + left. For
        // example, addTo with 8 gives 16 between items and 8 at the outer edges.
        outRect.set(left, top, right, bottom)
    }

    companion object {
        fun addTo(recyclerView: RecyclerView, spacing: Int) {
            recyclerView.addItemDecoration(SpacingDecoration(spacing, spacing, spacing, spacing))
        }
    }
}
