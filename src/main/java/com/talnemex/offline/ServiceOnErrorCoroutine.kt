package com.talnemex.offline

/**
 * Suspending wrapper; the error code goes unchanged to serviceOnError.
 */
suspend fun DownloadsManagerBase<*>.serviceOnErrorCoroutine(what: Int) {
    serviceOnError(what)
}
