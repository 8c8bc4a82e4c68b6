package com.talnemex.widgets

import android.widget.ImageView

/**
 * An image on the web, whose URL can be asked for a display size.
 */
interface RemoteImage {
    fun getImageUrl(): String?

    fun getImageUrl(width: Int, height: Int, scaleType: ImageView.ScaleType?): String?
}
