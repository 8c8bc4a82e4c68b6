/*
 * computeMeasure turns the parent's width into exact width and height specs for the ratio, capped
 * by maxAspectRatio when one is set. A null result tells the caller to measure as usual. The ratio
 * is read from the AspectFrameLayout styleable at construction, and each setter asks the view for
 * a new layout.
 */
package com.talnemex.widgets

import android.util.AttributeSet
import android.view.View
import android.view.View.MeasureSpec

/**
 * Measures a view to a width/height aspect ratio (`aspectRatio`), optionally capped by a maximum
 * ratio; with no ratio set it leaves measure and layout alone.
 */
class AspectHelper(private val view: View, attrs: AttributeSet?) {
    class LayoutBounds(val left: Int, val top: Int, val right: Int, val bottom: Int)

    class MeasuredSize(val widthMeasureSpec: Int, val heightMeasureSpec: Int)

    private var aspectRatio: Float = attrs?.let {
        val array = view.context.obtainStyledAttributes(it, R.styleable.AspectFrameLayout)
        try {
            // A missing attribute reads as 0, which turns the ratio off.
            array.getFloat(R.styleable.AspectFrameLayout_aspectRatio, 0f)
        } finally {
            // Recycled in finally, so the array is returned even if reading fails.
            array.recycle()
        }
    } ?: 0f

    private var maxAspectRatio = 0f

    fun setAspectRatio(aspectRatio: Float) {
        this.aspectRatio = aspectRatio
        view.requestLayout()
    }

    fun setMaxAspectRatio(maxAspectRatio: Float) {
        this.maxAspectRatio = maxAspectRatio
        view.requestLayout()
    }

    fun computeLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int): LayoutBounds? = null

    fun computeMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int): MeasuredSize? {
        var ratio = aspectRatio
        if (ratio <= 0f) return null
        if (maxAspectRatio > 0f && ratio > maxAspectRatio) ratio = maxAspectRatio
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // An unspecified or zero width gives nothing to derive a height from, so normal measuring
        // applies.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) return null
        // For example, width 1080 and ratio 1.777 give height 607. With maxAspectRatio 1.5, the
        // ratio is capped first and the height is 720.
        val height = (width / ratio).toInt()
        return MeasuredSize(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }
}
