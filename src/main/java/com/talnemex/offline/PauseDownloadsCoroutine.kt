/*
 * Sets the listed downloads to state 3, then calls resumeNextDownloadIfNeeded if the active one
 * was among them.
 */
package com.talnemex.offline

suspend fun DownloadsManagerBase<*>.pauseDownloadsInternal(ids: List<String>) {
    ids.forEach { id ->
        updateInfo(id, state = 3)
    }
    if (loadingItem?.id in ids) {
        resumeNextDownloadIfNeeded()
    }
}
