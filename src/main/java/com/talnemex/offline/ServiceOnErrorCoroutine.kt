package com.talnemex.offline

/**
 * Suspending wrapper; the error code goes unchanged to serviceOnErrorStatic.
 */
suspend fun DownloadsManagerBase<*>.serviceOnErrorCoroutine(what: Int) {
    serviceOnErrorStatic(what)
}
