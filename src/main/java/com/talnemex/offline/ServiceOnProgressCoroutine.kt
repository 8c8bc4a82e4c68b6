/*
 * Suspending wrapper that passes the percent unchanged to serviceOnProgress.
 */
package com.talnemex.offline

suspend fun DownloadsManagerBase<*>.serviceOnProgressCoroutine(percent: Int) {
    serviceOnProgress(percent)
}
