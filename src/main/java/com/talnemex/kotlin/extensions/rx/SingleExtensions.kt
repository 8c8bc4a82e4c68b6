/*
 * Builds a Single that runs task on each subscription.
 */
package com.talnemex.kotlin.extensions.rx

import rx.Single
import rx.SingleSubscriber

object SingleExtensions {

    fun <T> fromTask(task: () -> T): Single<T> {
        return Single.create{runAndEmit(task, it)}
    }

    private fun <T> runAndEmit(task: () -> T, subscriber: SingleSubscriber<in T>) {
        // A throw from task, or from onSuccess, is routed to onError instead of escaping create.
        try {
            subscriber.onSuccess(task())
        } catch (e: Throwable) {
            subscriber.onError(e)
        }
    }

}
