package com.talnemex.smartphone.features.downloads.preferences

import app.android.preferences.BooleanPreference

/**
 * True if user has already chosen desired download quality
 */
object DownloadQualityIsSetPreference : BooleanPreference("download_quality_is_set")
