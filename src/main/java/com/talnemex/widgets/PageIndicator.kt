/*
 * Draws a horizontally centred row of equal filled circles, one per page, painting the circle
 * whose index equals the current page in the active color and every other one in the inactive
 * color. Each setter stores its value and invalidates so the next onDraw uses it; setPages also
 * requests layout, because the page count alone decides the measured width.
 */
package com.talnemex.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A row of dots, one per page, with the current page's dot in the active color.
 */
class PageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Sizes are in pixels: at a density of 2 the radius is 8 px and the gap 16 px.
     */
    private val dotRadius = 4f * resources.displayMetrics.density
    private val dotSpacing = 8f * resources.displayMetrics.density
    private var pages = 0
    private var currentPage = 0
    private var activeColor = Color.WHITE
    private var inactiveColor = Color.GRAY

    fun setPages(count: Int) {
        pages = count
        requestLayout()
        invalidate()
    }

    fun setCurrentPage(page: Int, animate: Boolean) {
        currentPage = page
        invalidate()
    }

    fun setActiveIndicatorColor(color: Int) {
        activeColor = color
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width is every dot's diameter plus the gaps between them: 3 pages at density 1 give
        // 3·8 + 2·8 = 40 px, and no pages give 0. The height is one diameter, and resolveSize may
        // change either.
        val width = if (pages > 0) (pages * 2 * dotRadius + (pages - 1) * dotSpacing).toInt() else 0
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize((2 * dotRadius).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (pages <= 0) return
        val total = pages * 2 * dotRadius + (pages - 1) * dotSpacing
        // The start is the first dot's centre, shifted by half the spare width to centre the row;
        // a view narrower than the row starts left of 0 and clips dots.
        var x = (width - total) / 2f + dotRadius
        val y = height / 2f
        for (page in 0 until pages) {
            // A current page outside 0 until pages leaves every dot in the inactive color.
            paint.color = if (page == currentPage) activeColor else inactiveColor
            canvas.drawCircle(x, y, dotRadius, paint)
            x += 2 * dotRadius + dotSpacing
        }
    }
}
