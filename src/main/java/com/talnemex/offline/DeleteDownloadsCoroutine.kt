/*
 * Deletes each listed download's content and stored info, then signals that the downloads changed.
 */
package com.talnemex.offline

suspend fun DownloadsManagerBase<*>.deleteDownloadsInternal(ids: List<String>) {
    // Computed once, so the same answer decides both stopping before deletion and resuming after
    // it.
    val stopDownloadingDownloadItem = loadingItem?.id in ids
    if (stopDownloadingDownloadItem) {
        stopAllDownloads()
    }
    ids.forEach { id ->
        storageService?.deleteContent(id)
        getInfoStorage().delete(id)
    }
    onDownloadsUpdated()
    if (stopDownloadingDownloadItem) {
        resumeNextDownloadIfNeeded()
    }
}
