/*
 * Links each FAQ platform's string value to its title resource. fromValue matches exactly and
 * returns null for unknown or null input.
 */
package com.talnemex.v3.items

import app.android.resources.R

enum class FaqPlatform(val value: String, val titleRes: Int) {
    ANDROID("android", R.string.platform_android),
    IOS("ios", R.string.platform_ios),
    DESKTOP("desktop", R.string.platform_desktop),
    SMART_TV("smart_tv", R.string.platform_smarttv),
    WINDOWS_PHONE("windows_phone", R.string.platform_windows_phone);

    companion object {
        fun fromValue(value: String?): FaqPlatform? {
            return values().find { it.value == value }
        }
    }
}
