/*
 * Classifies the device for the DeviceType library and maps the result onto the app's own device
 * type values. calculate first checks the leanback resource flag, then the screen size class, then
 * the user agent for large screens. register installs this object as the library's calculator.
 * Both lazy values are computed once, on first access, from the application context.
 */
package com.talnemex.utils

import android.content.Context
import android.content.res.Configuration
import com.talnemex.app.TvApplication
import com.talnemex.libdeviceutils.DeviceInfo
import com.talnemex.libdeviceutils.DeviceType
import com.talnemex.smartphone.BoolIds

object RosingDeviceTypeCalculator: DeviceType.Calculator {
    private val deviceTypeLazy = lazy {
        // Any typeName outside the four listed strings maps to OTHER.
        when (calculate(TvApplication.AppContextWrapper.getContext()).typeName) {
            "phone" -> com.talnemex.v3.utils.DeviceType.MOBILE
            "tablet" -> com.talnemex.v3.utils.DeviceType.TABLET
            "tv" -> com.talnemex.v3.utils.DeviceType.SMARTTV
            "stb" -> com.talnemex.v3.utils.DeviceType.STB
            else -> com.talnemex.v3.utils.DeviceType.OTHER
        }
    }

    private val hasLeanbackFeatureLazy =
            lazy { TvApplication.AppContextWrapper.getContext().resources.getBoolean(
                    BoolIds.hasLeanbackFeature) }

    @JvmStatic
    fun register() {
        DeviceType.setCalculator(this)
    }

    fun getDeviceType() = deviceTypeLazy.value

    fun hasLeanbackFeature() = hasLeanbackFeatureLazy.value

    private fun getScreenSize(context: Context): Int =
            context.resources.configuration.screenLayout and
                    Configuration.SCREENLAYOUT_SIZE_MASK

    override fun calculate(context: Context): DeviceType {
        if (hasLeanbackFeature()) {
            return if (context.resources.getBoolean(BoolIds.isStb)) {
                DeviceType(3)
            } else {
                DeviceType(2)
            }
        }

        val screenSize = getScreenSize(context)

        // Uses >= so that any size class above XLARGE takes this branch too.
        if (screenSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return DeviceType(1)
        }

        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // A user agent containing "Mobile " with its trailing space picks the first code. A
            // null user agent compares unequal to true and falls through to the second code.
            return if (DeviceInfo.get(context).userAgent?.contains("Mobile ") == true) {
                DeviceType(0)
            } else {
                DeviceType(1)
            }
        }

        return DeviceType(0)
    }
}
