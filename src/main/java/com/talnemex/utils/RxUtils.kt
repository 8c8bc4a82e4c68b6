package com.talnemex.utils

import rx.Subscription

/** Small helpers for RxJava subscriptions. */
object RxUtils {
    /** Unsubscribes [subscription] when it is still subscribed; returns null to clear the field. */
    @JvmStatic
    fun unsubscribe(subscription: Subscription?): Subscription? {
        if (subscription?.isUnsubscribed == false) subscription.unsubscribe()
        return null
    }
}
