package com.talnemex.offline

suspend fun DownloadsManagerBase<*>.deleteDownloadsInternal(ids: List<String>) {
    // If the loading item is among ids, downloads stop before deletion and resume after.
    val stopDownloadingDownloadItem = loadingItem?.id in ids
    if (stopDownloadingDownloadItem) {
        stopAllDownloadsStatic()
    }
    ids.forEach { id ->
        storageService?.deleteDownload(id)
        infoStorage.delete(id)
    }
    onDownloadsUpdated()
    if (stopDownloadingDownloadItem) {
        resumeNextDownloadIfNeeded()
    }
}
