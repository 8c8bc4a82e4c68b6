package com.talnemex.smartphone.screens.downloads.audioshow

import com.talnemex.smartphone.features.downloads.DownloadItem

interface AudioShowView {
    fun onClose()
    fun onRefresh()
    fun onPlayItem(item: DownloadItem.AudioShowPartItem)
    fun onDeleteItem(item: DownloadItem)
    fun stopDeleteMode()
    /**
     * selectedItem defaults to null, so delete mode can start with no id given.
     */
    fun startDeleteMode(selectedItem: String? = null)
    fun deleteSelected(items: List<String>)
}
