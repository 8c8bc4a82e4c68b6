/*
 * Reads and writes booleans, ints and string lists in one private shared-preferences file named
 * after the package. Each write goes through apply(), so it returns before the value reaches disk.
 */
package com.talnemex.libcommonutils

import android.content.Context
import android.content.SharedPreferences
import com.talnemex.libapplication.BaseApplication

/** Simple key-value settings kept in the app's default shared preferences. */
object PrefsStorage {
    /**
     * Items are joined with this control character and split on it when read, so an item must not
     * contain it.
     */
    private const val LIST_SEPARATOR = "\u001F"

    /**
     * Looked up again on every access; the file name is the package name plus "_preferences".
     */
    @JvmStatic
    val preferences: SharedPreferences
        get() = BaseApplication.instance.getSharedPreferences(
            BaseApplication.instance.packageName + "_preferences",
            Context.MODE_PRIVATE
        )

    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    @JvmStatic
    fun getInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    @JvmStatic
    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    /** The list keeps its order; an absent key gives an empty list. */
    @JvmStatic
    fun getStringList(key: String): List<String> =
        preferences.getString(key, null)?.takeIf { it.isNotEmpty() }?.split(LIST_SEPARATOR) ?: emptyList()

    /**
     * An empty list is stored as an empty string, which getStringList reads back as an empty list;
     * a list holding only one empty string reads back empty too.
     */
    @JvmStatic
    fun putStringList(key: String, values: List<String>) =
        preferences.edit().putString(key, values.joinToString(LIST_SEPARATOR)).apply()
}
