/*
 * findBestSize keeps the largest size known to fit and tries the midpoint between low and high
 * each round. fits lays the text out with a copy of the paint at that size, using the current
 * spacing and line limit. The search assumes that if a size fits, every smaller size fits too.
 */
package com.talnemex.widgets

import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

/**
 * Finds by binary search the largest text size at which a text fits a space within the line limit.
 */
class FindBestSizeHelper(
    private val paint: TextPaint,
    private var spacingMult: Float,
    private var spacingAdd: Float,
    private var maxLines: Int
) {
    private val testPaint = TextPaint(paint)

    fun setSpacingMult(mult: Float) {
        spacingMult = mult
    }

    fun setSpacingAdd(add: Float) {
        spacingAdd = add
    }

    fun setMaxLines(lines: Int) {
        maxLines = lines
    }

    fun findBestSize(minSize: Int, maxSize: Int, availableSpace: RectF, text: CharSequence): Float {
        var low = minSize
        var high = maxSize
        // minSize is returned when no size fits, so the result never drops below it.
        var best = minSize
        while (low <= high) {
            // ushr 1 halves the sum as unsigned, so the midpoint stays positive even if the sum
            // overflows Int. For example, sizes 10..20 where 14 fits and 15 does not: 15 fails, 12
            // fits, 13 fits, 14 fits, and the result is 14.
            val middle = (low + high) ushr 1
            if (fits(middle, availableSpace, text)) {
                best = middle
                low = middle + 1
            } else {
                high = middle - 1
            }
        }
        return best.toFloat()
    }

    private fun fits(size: Int, space: RectF, text: CharSequence): Boolean {
        testPaint.set(paint)
        testPaint.textSize = size.toFloat()
        // An infinite right edge means no width limit, so half of Int.MAX_VALUE serves as a finite
        // layout width. A width below 1 becomes 1.
        val width = if (space.right.isInfinite()) Int.MAX_VALUE / 2 else space.right.toInt().coerceAtLeast(1)
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, testPaint, width)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(spacingAdd, spacingMult)
            .setIncludePad(true)
            .build()
        // -1 means no line limit.
        if (maxLines != -1 && layout.lineCount > maxLines) return false
        for (line in 0 until layout.lineCount) {
            if (layout.getLineWidth(line) > space.right) return false
        }
        // space.right and space.bottom act as width and height, so the rect is expected to start
        // at 0,0.
        return layout.height <= space.bottom
    }
}
