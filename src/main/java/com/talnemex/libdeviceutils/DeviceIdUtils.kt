package com.talnemex.libdeviceutils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.util.UUID

/**
 * Identifiers of this device.
 */
object DeviceIdUtils {

    /** Settings.Secure.ANDROID_ID, empty when the system has none. */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getAndroidId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

    /** A UUID made from the build properties and serial number, the same on every call. */
    @JvmStatic
    fun getUniqueDeviceId(): String {
        val source = listOf(
            Build.BOARD, Build.BRAND, Build.DEVICE, Build.MANUFACTURER, Build.MODEL, Build.PRODUCT,
            SystemPropertyReader.getProperty("ro.serialno", "")
        ).joinToString("/")
        return UUID.nameUUIDFromBytes(source.toByteArray()).toString()
    }

    /** The id the API knows this device by: the Android id, or [getUniqueDeviceId] without one. */
    @JvmStatic
    fun getDeviceId(context: Context): String = getAndroidId(context).ifBlank { getUniqueDeviceId() }
}
