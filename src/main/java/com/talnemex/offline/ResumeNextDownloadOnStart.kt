/*
 * Suspends until OfflineModeManager reports online, then resumes the next download if needed.
 */
package com.talnemex.offline

import com.talnemex.utils.OfflineModeManager

internal suspend fun DownloadsManagerBase<*>.resumeNextDownloadOnStart() {
    OfflineModeManager.waitForOnline()
    resumeNextDownloadIfNeeded()
}
