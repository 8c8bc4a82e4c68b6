package com.talnemex.libbugsnag

import com.talnemex.utils.DebugLog

/**
 * Reports a caught error: logs it and hands exceptions to the app's error reporters
 * ([com.talnemex.utils.ErrorReporter]).
 */
object ErrorReporter {
    @JvmStatic
    fun report(error: Throwable, message: String?) {
        DebugLog.logException(this, error)
        (error as? Exception)?.let { com.talnemex.utils.ErrorReporter.reportError(this, it, message ?: "") }
    }
}
