package com.talnemex.advertisement

import com.talnemex.ad.AdPreferences

/**
 * Ad settings that the config sets: the ads path, the local CDN of ad content and the VAST
 * resolving timeout.
 */
class AdManager private constructor() {
    private val adsPath = AdPreferences.SettablePreference("ads_path", "")

    @Volatile
    var adContentLocalCdn: String? = null
        private set

    @Volatile
    var adVastResolvingTimeout: Long = 0
        private set

    fun adsPathPreference(): AdPreferences.SettablePreference = adsPath

    fun setAdContentLocalCdn(cdn: String?) {
        adContentLocalCdn = cdn
    }

    fun setAdVastResolvingTimeout(timeout: Long) {
        adVastResolvingTimeout = timeout
    }

    companion object {
        private val shared by lazy { AdManager() }

        @JvmStatic
        fun getInstance(): AdManager = shared
    }
}
