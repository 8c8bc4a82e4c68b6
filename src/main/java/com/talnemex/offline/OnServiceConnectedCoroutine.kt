package com.talnemex.offline

import com.talnemex.libtvmediaplayer.TalneMexMediaStorageService

/**
 * Suspending entry point; all the work is done by onServiceConnected.
 */
suspend fun DownloadsManagerBase<*>.onServiceConnectedCoroutine(service: TalneMexMediaStorageService) {
    onServiceConnected(service)
}
