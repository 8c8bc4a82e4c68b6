package com.talnemex.advertisement

import app.android.preferences.StringPreference

/**
 * Settings of the web ad player: the ad source (the template from the content is used only while
 * it is left at its default), the text of the closed player and the load timeout.
 */
class AdSettings private constructor() {
    val adSourcePreference = StringPreference("ad_source", DEFAULT_AD_SOURCE)
    val adPlayerClosed: String = "closed"
    val adTimeoutMillis: Long = 15_000L

    companion object {
        const val DEFAULT_AD_SOURCE = "default"

        private val shared by lazy { AdSettings() }

        @JvmStatic
        fun getInstance(): AdSettings = shared
    }
}
