/*
 * Runs an RxJava Completable as a Task, delivering completion or error on the Android main thread
 * and returning a cancellable wrapper around the subscription.
 */
package com.talnemex.mvp.tasks

import rx.Completable
import rx.android.schedulers.AndroidSchedulers

class RxTask(
    override val key: Any,
    private val rx: Completable,
    private val onSuccess: () -> Unit,
    private val onError: (Throwable) -> Unit
) : Task {
    override val strategy: ConflictResolvingStrategy = ConflictResolvingStrategy.KEEP_LAST

    override fun start(onFinished: () -> Unit): Cancellable {
        val subscription = rx
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // onFinished is called first on both paths, before the caller's callback and
                    // before the global error handler.
                    onFinished()
                    onSuccess()
                },
                {
                    onFinished()
                    TasksSettings.globalErrorHandler.invoke(it)
                    onError.invoke(it)
                }
            )

        return SubscriptionCancelable(subscription)
    }

}
