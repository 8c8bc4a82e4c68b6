package com.talnemex.libhud

import android.content.Context
import android.view.View

/**
 * A plain view filled with one color, laid over the HUD to dim it.
 */
class ColorOverlayView(context: Context, color: Int) : View(context) {
    init {
        setBackgroundColor(color)
    }

    fun setInvisible(invisible: Boolean) {
        visibility = if (invisible) INVISIBLE else VISIBLE
    }
}
