/*
 * Gives items in a RecyclerView grid equal spacing between columns and at both outer edges. Rows
 * are separated by the same spacing, split between each item's top and bottom.
 */
package app.ui.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.reflect.KClass

class GridSpacingDecoration private constructor(
    private val spacing: Int,
    private val excludedHolderTypes: Set<KClass<out RecyclerView.ViewHolder>>
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Excluded view holders return before any offset is set.
        if (parent.getChildViewHolder(view)::class in excludedHolderTypes) return

        // item position
        val viewLayoutParams = view.layoutParams as RecyclerView.LayoutParams
        val position = viewLayoutParams.absoluteAdapterPosition

        // item column
        val layoutManager = parent.layoutManager as GridLayoutManager
        val spanSizeLookup = layoutManager.spanSizeLookup
        val spanSize = spanSizeLookup.getSpanSize(position)
        val spanIndex = spanSizeLookup.getSpanIndex(position, layoutManager.spanCount)

        // Each side gets half, so two stacked rows end up spacing apart; an odd value such as 13
        // gives 6 and 6.
        outRect.top = spacing / 2
        outRect.bottom = spacing / 2

        // Multiplying before dividing keeps integer precision. With spacing 12 and spanCount of 3,
        // single-span items get left/right of 12/4, 8/8 and 4/12, so every gap and both outer
        // edges are 12.
        outRect.left = spacing - spanIndex * spacing / layoutManager.spanCount
        // Wider items use the same formula: with spacing 12 and spanCount 3, an item at spanIndex
        // 1 with spanSize 2 gets left 8 and right 12.
        outRect.right = (spanIndex + spanSize) * spacing / layoutManager.spanCount
    }

    companion object {
        fun addTo(
            recyclerView: RecyclerView,
            spacing: Int,
            noHorizontalSpaceHolders: Set<KClass<out RecyclerView.ViewHolder>>
        ) {
            recyclerView.addItemDecoration(GridSpacingDecoration(spacing, noHorizontalSpaceHolders))
        }
    }
}
