package com.talnemex.offline

/**
 * On start, waits for network before resuming the next download.
 */
internal suspend fun DownloadsManagerBase<*>.resumeNextDownloadOnStart() {
    resumeNextDownloadIfNeeded(waitForNetwork = true)
}
