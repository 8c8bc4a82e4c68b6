/*
 * Turns the settings screen state into the single row shown after the storage list, carrying
 * quality, Wi-Fi-only and preferred storage.
 */
package com.talnemex.smartphone.screens.downloads.settings

import com.talnemex.difflist.Identifiable
import com.talnemex.offline.utils.StorageInfo
import com.talnemex.smartphone.features.downloads.DownloadQuality

data class DownloadsSettingsFooter(
    val quality: DownloadQuality,
    val wifiOnly: Boolean,
    val shouldShowStorageOptions: Boolean,
    val preferredStorageType: StorageInfo.Type
) : Identifiable {
    /**
     * The id is constant, so every render is matched as the same footer item.
     */
    override val id: String = "DownloadsSettingsFooter"

    companion object Factory {
        /**
         * The storage picker row needs two or more storages.
         */
        fun create(state: DownloadsSettingsView.State) =
            DownloadsSettingsFooter(
                quality = state.quality,
                wifiOnly = state.wifiOnly,
                shouldShowStorageOptions = state.storages.size > 1,
                preferredStorageType = state.preferredStorage
            )
    }
}
