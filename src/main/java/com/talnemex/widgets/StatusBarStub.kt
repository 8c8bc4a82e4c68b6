package com.talnemex.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * An empty view as tall as the system status bar, so content laid out below it clears the bar.
 */
class StatusBarStub @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private fun statusBarHeight(): Int {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), statusBarHeight())
    }
}
