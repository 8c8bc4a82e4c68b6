package com.talnemex.offline

import com.talnemex.libtvmediaplayer.TalneMexMediaStorageService

/**
 * Suspending entry point; all the work is done by onServiceConnectedStatic.
 */
suspend fun DownloadsManagerBase<*>.onServiceConnectedCoroutine(service: TalneMexMediaStorageService) {
    onServiceConnectedStatic(service)
}
