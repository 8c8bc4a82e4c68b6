/*
 * Sets each listed download to state 1, then lets resumeNextDownloadIfNeeded pick what to start.
 */
package com.talnemex.offline

internal suspend fun DownloadsManagerBase<*>.resumeDownloadsInternal(ids: List<String>) {
    ids.forEach {
        updateInfo(it, state = 1)
    }
    resumeNextDownloadIfNeeded()
}
