package com.talnemex.libdeviceutils

import android.content.Context
import android.graphics.Point

/**
 * The screen size in pixels, as [DeviceUtils] reads it.
 */
object ScreenUtils {
    @JvmStatic
    fun getScreenSize(context: Context): Point = DeviceUtils.getScreenSize(context)
}
