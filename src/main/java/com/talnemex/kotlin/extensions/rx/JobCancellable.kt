/*
 * Lets an Rx cancellation handle cancel a coroutine Job.
 */
package com.talnemex.kotlin.extensions.rx

import kotlinx.coroutines.Job
import rx.functions.Cancellable

class JobCancellable(private val job: Job): Cancellable {
    override fun cancel() = job.cancel()
}
