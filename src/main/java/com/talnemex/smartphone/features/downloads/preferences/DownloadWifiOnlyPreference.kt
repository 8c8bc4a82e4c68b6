package com.talnemex.smartphone.features.downloads.preferences

import com.talnemex.utils.BooleanPreference

/**
 * True if app should download content over Wifi only
 */
object DownloadWifiOnlyPreference : BooleanPreference("download_wifi_only", true)
