package com.talnemex.offline

/**
 * Suspending wrapper that only delegates to serviceOnPreparedStatic.
 */
suspend fun DownloadsManagerBase<*>.serviceOnPreparedCoroutine() {
    serviceOnPreparedStatic()
}
