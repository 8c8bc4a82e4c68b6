/*
 * Reads Android system properties by reflection on android.os.SystemProperties, whose class is
 * looked up once when the object initializes. getProperty logs the error and returns the caller's
 * default whenever the lookup or the call fails.
 */
package com.talnemex.libdeviceutils

import com.talnemex.utils.Log

internal object SystemPropertyReader {
    private val systemPropertiesClass: Class<*>? = loadSystemPropertiesClass()

    @JvmStatic
    fun getProperty(key: String, def: String): String {
        val result: String
        try {
            val property: Any? =
                systemPropertiesClass?.getMethod("get", String::class.java, String::class.java)
                    ?.invoke(null, key, def)
            // A missing class or a null result makes this cast throw, so that case also returns
            // def.
            result = property as String
        } catch (ex: Exception) {
            Log.errorFor(this, ex)
            return def
        }
        return result
    }

    private fun loadSystemPropertiesClass(): Class<*>? {
        return try {
            Class.forName("android.os.SystemProperties")
        } catch (ignored: ClassNotFoundException) {
            null
        }
    }
}
