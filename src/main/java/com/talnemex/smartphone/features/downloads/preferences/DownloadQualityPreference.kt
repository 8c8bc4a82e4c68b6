/*
 * Stores the chosen download quality as its enum ordinal in SharedPreferences and falls back to HD
 * when nothing valid is stored. Setting any non-null value also sets
 * DownloadQualityIsSetPreference to true, so other code can tell that a choice was made.
 */
package com.talnemex.smartphone.features.downloads.preferences

import android.content.SharedPreferences
import com.talnemex.smartphone.features.downloads.DownloadQuality
import app.android.preferences.ValuePreference

/**
 * Video quality which will be used to download videos
 */
object DownloadQualityPreference : ValuePreference<DownloadQuality>("download_quality_preference", DownloadQuality.HD) {

    /** The object itself, for callers that reach it as `instance`. */
    val instance: DownloadQualityPreference
        get() = this

    /**
     * A missing key reads as -1, which matches no ordinal, so the default is returned. Reordering
     * the enum constants would change which quality an already stored int maps to.
     */
    override fun readValue(preferences: SharedPreferences, key: String, defaultValue: DownloadQuality): DownloadQuality =
            DownloadQuality.values().firstOrNull { it.ordinal == preferences.getInt(key, -1) } ?: defaultValue

    override fun writeValue(preferences: SharedPreferences, key: String, value: DownloadQuality) {
        preferences.edit().putInt(key, value.ordinal).apply()
    }

    override fun setValue(value: DownloadQuality?) {
        super.setValue(value)
        if (value != null) {
            DownloadQualityIsSetPreference.value = true
        }
    }
}
