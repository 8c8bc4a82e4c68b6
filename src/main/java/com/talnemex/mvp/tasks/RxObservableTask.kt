/*
 * Wraps an RxJava Observable as a Task that keeps the last task on conflict. Items are delivered
 * to onNext on the Android main thread, and both completion and error end the task through
 * onFinished.
 */
package com.talnemex.mvp.tasks

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class RxObservableTask<T>(override val key: Any, private val rx: Observable<T>, private val onNext: (T) -> Unit, private val onError: (Throwable) -> Unit) : Task {
    override val strategy: ConflictResolvingStrategy = ConflictResolvingStrategy.KEEP_LAST

    override fun start(onFinished: () -> Unit): Cancellable {
        return SubscriptionCancelable(
                rx.observeOn(AndroidSchedulers.mainThread()).subscribe(
                        onNext,
                        {
                            // onFinished runs before either error handler, so the task is already
                            // marked finished even if a handler throws.
                            onFinished()
                            TasksSettings.globalErrorHandler(it)
                            onError(it)
                        },
                        { onFinished() }
                )
        )
    }
}
