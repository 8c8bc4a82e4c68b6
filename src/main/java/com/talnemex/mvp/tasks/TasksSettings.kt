/*
 * Holds a process-wide error callback that can be replaced at runtime and defaults to a no-op.
 */
package com.talnemex.mvp.tasks

object TasksSettings {
    var globalErrorHandler: (Throwable) -> Unit = { }
        set(value) {
            field = value
        }
}
