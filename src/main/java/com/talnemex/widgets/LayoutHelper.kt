/*
 * layout shrinks the given bounds on every side by percentPadding percent of the width and height.
 * A value of 0 or less, including the -1 default used when the attribute is absent, returns null
 * so the view lays out as usual.
 */
package com.talnemex.widgets

import android.util.AttributeSet
import android.view.View

/**
 * Insets a view's content by a percentage of its size (`percentPadding`); null results keep the
 * view's own measure and layout.
 */
class LayoutHelper(private val view: View, attrs: AttributeSet? = null) {
    data class Bounds(val left: Int, val top: Int, val right: Int, val bottom: Int)

    data class MeasureSpecs(val width: Int, val height: Int)

    private val percentPadding: Float = attrs?.let {
        val array = view.context.obtainStyledAttributes(it, R.styleable.BaseImageView)
        try {
            array.getFloat(R.styleable.BaseImageView_percentPadding, -1f)
        } finally {
            array.recycle()
        }
    } ?: -1f

    fun layout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int): Bounds? {
        if (percentPadding <= 0f) return null
        // For example, bounds 0,0,200,100 with 10 percent give dx 20, dy 10 and new bounds
        // 20,10,180,90.
        val dx = ((right - left) * percentPadding / 100f).toInt()
        val dy = ((bottom - top) * percentPadding / 100f).toInt()
        return Bounds(left + dx, top + dy, right - dx, bottom - dy)
    }

    fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int): MeasureSpecs? = null
}
