package com.talnemex.smartphone.screens.downloads.audioshow

import com.talnemex.smartphone.features.downloads.DownloadItem

interface AudioShowView {
    fun onDownloadItemClick(item: DownloadItem.AudioShowPartItem)
    fun refreshExpirationDate(item: DownloadItem)
    fun refreshAllExpirationDates()
    fun deleteMarkedItems()
    /**
     * id defaults to null, so delete mode can start with no id given.
     */
    fun startDeleteMode(id: String? = null)
    fun goToSettings()
    fun deleteByIds(ids: List<String>)
}
