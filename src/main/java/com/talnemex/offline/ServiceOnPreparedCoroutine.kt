package com.talnemex.offline

/**
 * Suspending wrapper that only delegates to serviceOnPrepared.
 */
suspend fun DownloadsManagerBase<*>.serviceOnPreparedCoroutine() {
    serviceOnPrepared()
}
