/*
 * Handle returned by Task.start that stops a running task.
 */
package com.talnemex.mvp.tasks

interface Cancellable {
    fun cancel()
}
