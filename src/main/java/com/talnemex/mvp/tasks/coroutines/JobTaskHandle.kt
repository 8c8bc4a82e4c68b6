/*
 * Adapts a coroutine Job to Cancellable, cancelling it only while still active.
 */
package com.talnemex.mvp.tasks.coroutines

import com.talnemex.mvp.tasks.Cancellable

import kotlinx.coroutines.Job

class JobTaskHandle(private val job: Job) : Cancellable {
    override fun cancel() {
        if (!job.isCancelled && !job.isCompleted)
            job.cancel()
    }
}
