package com.talnemex.widgets

import android.widget.ImageView

/**
 * An image on the web, whose URL can be asked for a display size; a positive refresh rate
 * (seconds) means it changes and is loaded again.
 */
interface RemoteImage {
    fun getImageUrl(): String?

    fun getRefreshRate(): Int

    fun getImageUrl(width: Int, height: Int, scaleType: ImageView.ScaleType?): String?
}
