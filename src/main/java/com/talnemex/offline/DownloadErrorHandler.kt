/*
 * Logs uncaught coroutine exceptions through DebugLog, tagged with the owning downloads manager.
 */
package com.talnemex.offline

import com.talnemex.utils.DebugLog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Registered under the CoroutineExceptionHandler key, so adding it to a coroutine context makes it
 * that scope's exception handler.
 */
class DownloadErrorHandler(private val downloadsManager: DownloadsManagerBase<*>) : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        DebugLog.logException(downloadsManager, exception)
    }
}
