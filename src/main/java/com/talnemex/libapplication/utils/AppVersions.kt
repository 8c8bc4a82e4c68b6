/*
 * Reads the app's own package info, label and layout direction. The version getters fall back to 0
 * or "" when the package cannot be looked up.
 */
package com.talnemex.libapplication.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.view.View

/** Version, name and layout direction of the installed application, read from the package manager. */
object AppVersions {

    /**
     * Null only when the package manager reports our own package name as unknown.
     */
    private fun packageInfo(context: Context): PackageInfo? = try {
        context.packageManager.getPackageInfo(context.packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /**
     * Uses the deprecated int versionCode; gives 0 without package info.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int = packageInfo(context)?.versionCode ?: 0

    /**
     * versionName may be null in the package info, hence the "" fallback.
     */
    @JvmStatic
    fun getVersionName(context: Context): String = packageInfo(context)?.versionName ?: ""

    /** "versionName.versionCode", the same form the API client reports. */
    @JvmStatic
    fun getAppVersion(context: Context): String = "${getVersionName(context)}.${getVersionCode(context)}"

    /**
     * Resolves the label through the package manager, so a resource label comes back as its
     * localized text.
     */
    @JvmStatic
    fun getAppName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()

    /**
     * True only when the current configuration lays out right to left.
     */
    @JvmStatic
    fun isRtl(context: Context): Boolean =
        context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
}
