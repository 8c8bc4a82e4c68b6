/*
 * Links each FAQ section's string value to its title resource.
 */
package com.talnemex.v3.items

import app.android.resources.R

enum class FaqSection(val value: String, val titleRes: Int) {
    OTHER("general", R.string.section_other),
    MAIN("main", R.string.section_main),
    CONTENT("content", R.string.section_content),
    PAYMENTS("payments", R.string.section_payments),
    CONTACTS("contacts", R.string.section_contacts),
    APPLE_TV("apple_tv", R.string.section_apple_tv),
    ANDROID_TV("android_tv", R.string.section_android_tv);

    companion object {
        /**
         * Unlike FaqPlatform, this never returns null: an unknown or null value falls back to
         * OTHER, whose value is "general".
         */
        fun fromValue(value: String?) = values().find { it.value == value } ?: OTHER
    }
}
