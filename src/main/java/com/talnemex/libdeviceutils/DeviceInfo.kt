package com.talnemex.libdeviceutils

import android.content.Context
import android.webkit.WebSettings

/**
 * Facts about the device read once per process; [userAgent] is the WebView's default user agent,
 * null where no WebView is available.
 */
class DeviceInfo private constructor(context: Context) {

    val userAgent: String? = try {
        WebSettings.getDefaultUserAgent(context)
    } catch (e: Exception) {
        System.getProperty("http.agent")
    }

    companion object {
        private var instance: DeviceInfo? = null

        @JvmStatic
        @Synchronized
        fun get(context: Context): DeviceInfo =
            instance ?: DeviceInfo(context.applicationContext ?: context).also { instance = it }
    }
}
