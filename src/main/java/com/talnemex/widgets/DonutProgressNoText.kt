/*
 * Donut progress view that draws no text: setText discards every string, and the two-argument
 * constructor used by XML inflation passes default style 0.
 */
package com.talnemex.widgets

import android.content.Context
import android.util.AttributeSet
import com.bikomobile.donutprogress.DonutProgress

class DonutProgressNoText(context: Context,
                          attrs: AttributeSet?,
                          defStyleAttr: Int) : DonutProgress(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override fun setText(s: String?) {
        // no-op to avoid text drawing
    }
}
