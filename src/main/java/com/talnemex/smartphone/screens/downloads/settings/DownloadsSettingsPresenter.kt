/*
 * Presents the download settings: storage location, quality and a Wi-Fi-only flag. Storage options
 * are loaded after the view attaches. Each setter writes its preference and then renders the whole
 * state again from the current preference values.
 */
package com.talnemex.smartphone.screens.downloads.settings

import com.talnemex.mvp.MvpPresenter
import com.talnemex.offline.preferences.StorageTypeSettings
import com.talnemex.offline.utils.StorageInfo
import com.talnemex.smartphone.features.downloads.DownloadQuality
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.downloads.preferences.DownloadQualityPreference
import com.talnemex.smartphone.features.downloads.preferences.DownloadWifiOnlyPreference

class DownloadsSettingsPresenter: MvpPresenter<DownloadsSettingsView>() {
    /**
     * This stays null until loading finishes. Until then updateView draws nothing, so a setter
     * called early only saves its preference.
     */
    private var storageInfos: List<StorageInfo>? = null

    private fun updateView() {
        val storageList = storageInfos ?: return
        val view = view ?: return

        val selectedStorage = StorageTypeSettings.value
        val wifiOnly = DownloadWifiOnlyPreference.value
        val quality = DownloadQualityPreference.value

        view.renderState(DownloadsSettingsView.State(storageList, selectedStorage, quality, wifiOnly))
    }

    fun selectStorage(storageInfo: StorageInfo) {
        StorageTypeSettings.setValue(storageInfo.type)
        updateView()
    }

    fun selectQuality(quality: DownloadQuality) {
        DownloadQualityPreference.setValue(quality)
        updateView()
    }

    fun setOption(option: Boolean) {
        DownloadWifiOnlyPreference.value = option
        updateView()
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // Storage infos are fetched again on every attach, and the render runs through
        // suspendWithView after the fetch returns.
        launchWhenViewAttached {
            storageInfos = DownloadsManager.getStorageInfos()
            suspendWithView { updateView() }
        }
    }
}
