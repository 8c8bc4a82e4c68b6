package com.talnemex.libdeviceutils

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration

/**
 * The kind of device the app runs on: 0 phone, 1 tablet, 2 tv, 3 stb. The app may register a
 * [Calculator]; without one, leanback devices count as tv and the rest go by screen size.
 */
class DeviceType(val type: Int) {

    val typeName: String
        get() = TYPE_NAMES.getOrElse(type) { "unknown" }

    val isPhone: Boolean get() = type == PHONE
    val isTablet: Boolean get() = type == TABLET
    val isTv: Boolean get() = type == TV
    val isStb: Boolean get() = type == STB

    override fun equals(other: Any?) = other is DeviceType && other.type == type

    override fun hashCode() = type

    override fun toString() = typeName

    /** Works out the device type of the app. */
    interface Calculator {
        fun calculate(context: Context): DeviceType
    }

    companion object {
        const val PHONE = 0
        const val TABLET = 1
        const val TV = 2
        const val STB = 3
        private val TYPE_NAMES = listOf("phone", "tablet", "tv", "stb")

        private var calculator: Calculator? = null
        private var instance: DeviceType? = null

        /** Replaces the calculator; the type is worked out again on the next [getInstance]. */
        @JvmStatic
        fun setCalculator(calculator: Calculator) {
            this.calculator = calculator
            instance = null
        }

        /** Worked out once, then kept. */
        @JvmStatic
        fun getInstance(context: Context): DeviceType =
            instance ?: (calculator?.calculate(context) ?: calculateDefault(context)).also { instance = it }

        @JvmStatic
        fun isPhone(context: Context): Boolean = getInstance(context).isPhone

        private fun calculateDefault(context: Context): DeviceType {
            if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
                return DeviceType(TV)
            }
            val screenSize = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
            return DeviceType(if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) TABLET else PHONE)
        }
    }
}
