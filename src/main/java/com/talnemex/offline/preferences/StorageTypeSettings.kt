/*
 * Keeps the preferred download storage as the enum constant's name in a private shared-preferences
 * file, and maps that name back to a constant on each read.
 */
package com.talnemex.offline.preferences

import android.content.Context
import com.talnemex.app.TvApplication
import com.talnemex.offline.utils.StorageInfo

/**
 * The storage kind the user prefers for new downloads; internal until chosen.
 */
object StorageTypeSettings {
    private const val PREFS_NAME = "downloads_settings"
    private const val KEY = "storage_type"

    private fun prefs() = TvApplication.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * A stored name that matches no constant also yields INTERNAL, since find returns null.
     */
    val value: StorageInfo.Type
        get() = prefs().getString(KEY, null)
            ?.let { name -> StorageInfo.Type.values().find { it.name == name } }
            ?: StorageInfo.Type.INTERNAL

    fun setValue(type: StorageInfo.Type) {
        prefs().edit().putString(KEY, type.name).apply()
    }
}
