/*
 * Wraps an RxJava Single as a Task that keeps the last task on conflict. The result or error is
 * observed on the Android main thread, and either outcome calls onFinished once.
 */
package com.talnemex.mvp.tasks

import rx.Single
import rx.android.schedulers.AndroidSchedulers

class RxSingleTask<T>(override val key: Any, private val rx: Single<T>, private val onSuccess: (T) -> Unit, private val onError: (Throwable) -> Unit) : Task {
    override val strategy: ConflictResolvingStrategy = ConflictResolvingStrategy.KEEP_LAST

    override fun start(onFinished: () -> Unit): Cancellable {
        return SubscriptionCancelable(
                rx
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    // onFinished comes before onSuccess, so the task is already
                                    // finished when the success callback runs.
                                    onFinished()
                                    onSuccess(it)
                                },
                                {
                                    onFinished()
                                    // Every error goes to the global handler first, then to this
                                    // task's own onError.
                                    TasksSettings.globalErrorHandler(it)
                                    onError(it)
                                }
                        )
        )
    }
}
