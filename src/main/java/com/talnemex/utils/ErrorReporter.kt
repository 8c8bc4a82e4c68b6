/*
 * Fans one error out to every registered ErrorLogger, passing the class name of the context object
 * as the tag.
 */
package com.talnemex.utils

import com.talnemex.utils.logging.ErrorLogger

object ErrorReporter {

    private val reporters = mutableListOf<ErrorLogger>()

    /**
     * With no reporters added, the error is dropped.
     */
    fun reportError(context: Any, exception: Exception, message: String = "") {
        reporters.forEach { reporter ->
            reporter.log(context.javaClass.name, exception, message)
        }
    }

    fun addReporter(reporter: ErrorLogger) {
        reporters.add(reporter)
    }
}
