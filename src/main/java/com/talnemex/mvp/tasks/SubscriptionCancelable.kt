package com.talnemex.mvp.tasks

import com.talnemex.utils.Log
import rx.Subscription

/**
 * Subscription wrapper for [Cancellable].
 * Cancels subscription if [cancel] method was called.
 */
class SubscriptionCancelable(private val subscription: Subscription) : Cancellable {
    private var cancelled = false

    override fun cancel() {
        // Unsubscribes at most once; later calls do nothing, and any error from unsubscribe is
        // logged instead of thrown.
        try {
            if (!subscription.isUnsubscribed && !cancelled) {
                cancelled = true
                subscription.unsubscribe()
            }
        } catch (e: Throwable) {
            Log.errorFor(this, e)
        }
    }
}
