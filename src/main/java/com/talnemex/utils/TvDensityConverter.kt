/*
 * Returns a context whose density is a fixed value chosen from the screen height, so resources and
 * layouts resolve for that density. On API 17 and higher, it logs the display metrics and picks
 * the density. If the current density differs, it builds a configuration context with that density
 * and rescaled screen sizes. Otherwise, and below API 17, the original context is returned.
 */
package com.talnemex.utils

import android.content.Context
import android.content.res.Configuration
import android.os.Build

object TvDensityConverter {

    @JvmStatic
    fun applyTargetDensity(context: Context): Context {
        var outContext = context
        // createConfigurationContext exists only from API 17.
        if (Build.VERSION.SDK_INT >= 17) {
            val m = context.resources.displayMetrics
            DebugLog.debug("TvDensityConverter", "density = ${m.density}")
            DebugLog.debug("TvDensityConverter", "densityDpi = ${m.densityDpi}")
            DebugLog.debug("TvDensityConverter", "heightPixels = ${m.heightPixels}")
            DebugLog.debug("TvDensityConverter", "scaledDensity = ${m.scaledDensity}")
            DebugLog.debug("TvDensityConverter", "widthPixels = ${m.widthPixels}")
            DebugLog.debug("TvDensityConverter", "xdpi = ${m.xdpi}")
            DebugLog.debug("TvDensityConverter", "ydpi = ${m.ydpi}")

            // Target density is chosen by the screen height
            val targetDensity: Int

            val heightPixels = m.heightPixels
            // Heights of 0 to 720 pixels give 213, 721 to 1080 give 320, and anything else gives
            // 640.
            if (heightPixels in 0..720) {
                targetDensity = 213
            } else if (heightPixels in 721..1080) {
                targetDensity = 320
            } else {
                targetDensity = 640
            }

            val configuration: Configuration = context.resources.configuration
            if (configuration.densityDpi != targetDensity) {
                DebugLog.debug("TvDensityConverter", "Applying target density=$targetDensity was ${configuration.densityDpi}")
                val newConfig = Configuration()
                newConfig.densityDpi = targetDensity
                // Multiplying before dividing keeps integer precision. For example, 960 dp at 320
                // dpi retargeted to 213 gives 960*213/320 = 639 dp.
                var swdp = configuration.screenWidthDp * targetDensity
                swdp /= configuration.densityDpi
                newConfig.screenWidthDp = swdp
                swdp = configuration.screenHeightDp * targetDensity
                swdp /= configuration.densityDpi
                newConfig.screenHeightDp = swdp
                // The smallest width is the smaller of the two rescaled sizes, regardless of
                // orientation.
                newConfig.smallestScreenWidthDp = Math.min(newConfig.screenWidthDp, newConfig.screenHeightDp)
                outContext = context.createConfigurationContext(newConfig)
            }
        }
        return outContext
    }

}
