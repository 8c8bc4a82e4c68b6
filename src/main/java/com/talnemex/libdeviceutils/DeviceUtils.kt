package com.talnemex.libdeviceutils

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.DisplayMetrics
import android.view.WindowManager

/**
 * Sizes of the screen in pixels.
 */
object DeviceUtils {

    /** The whole screen, system bars included. */
    @JvmStatic
    fun getScreenSize(context: Context): Point {
        val metrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        @Suppress("DEPRECATION")
        windowManager?.defaultDisplay?.getRealMetrics(metrics) ?: return Point(
            context.resources.displayMetrics.widthPixels,
            context.resources.displayMetrics.heightPixels
        )
        return Point(metrics.widthPixels, metrics.heightPixels)
    }

    /** The area the activity's window can use; 0 x 0 without an activity. */
    @JvmStatic
    fun getDisplaySize(activity: Activity?): Point {
        val size = Point()
        @Suppress("DEPRECATION")
        activity?.windowManager?.defaultDisplay?.getSize(size)
        return size
    }
}
