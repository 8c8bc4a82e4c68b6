/*
 * Forwards logged errors to Firebase Crashlytics. It writes a "tag: message" log line before it
 * records the exception itself.
 */
package com.talnemex.libtvcrashlytics

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.talnemex.utils.logging.ErrorLogger

class CrashlyticsLogger(private val crashlytics: FirebaseCrashlytics) : ErrorLogger {
    override fun log(tag: String, exception: Exception, message: String) {
        crashlytics.log("$tag: $message")
        crashlytics.recordException(exception)
    }
}
