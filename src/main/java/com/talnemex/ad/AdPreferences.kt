package com.talnemex.ad

import app.android.preferences.StringPreference

/**
 * Stored ad settings from the config: the URL of the web ad player (empty until the config gives
 * one).
 */
object AdPreferences {
    val playerUrl = SettablePreference("ad_player_url", "")

    /** A stored text whose value is also written through [set]. */
    class SettablePreference(key: String, defaultValue: String) : StringPreference(key, defaultValue) {
        fun set(value: String) {
            this.value = value
        }
    }
}
