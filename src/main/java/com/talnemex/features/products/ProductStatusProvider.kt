/*
 * Produces a live status for one product by combining its payment progress with the user's current
 * subscription. Each change timestamp from SubscriptionsManager triggers a fresh subscription
 * fetch, and that result is re-emitted whenever the set of subscriptions being cancelled changes.
 * observeProductStatus joins this stream with the product's payment status and keeps a last
 * payment status per stream, so a pending purchase is not dropped before newer subscription data
 * arrives.
 */
package com.talnemex.features.products

import com.talnemex.api.AccessTokenStore
import com.talnemex.api.ApiSubscriptions
import com.talnemex.v3.dto.subscriptions.SubscriptionDto
import com.talnemex.v3.entities.payments.PaymentStatusManager
import com.talnemex.v3.entities.payments.ProductIdentity
import com.talnemex.v3.entities.payments.SubscriptionsManager
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.items.WithTimestamp
import rx.Observable
import rx.Single

class ProductStatusProvider {
    /**
     * A null subscription is emitted once unchanged; otherwise it is re-emitted on every
     * unsubscribing update, flagged cancelingInProgress when its id is in that set.
     */
    private fun WithTimestamp<SubscriptionItem?>.checkUnsubscribing(): Observable<WithTimestamp<SubscriptionItem?>> =
        data?.let { subscription ->
            SubscriptionsManager.observeUnsubscribing()
                .map { copy(data = subscription.copy(cancelingInProgress = it.data.contains(subscription.id))) }
        } ?: Observable.just(this)

    private fun WithTimestamp<SubscriptionItem?>.toProductStatus(
        paymentStatus: PaymentStatus
    ): ProductStatus {
        val activeSubscription = this.data
        val pending = paymentStatus as? PaymentStatus.Pending
        return when {
            // A pending payment outranks an existing subscription, so a product being purchased
            // again shows PurchaseInProgress rather than Subscribed.
            activeSubscription != null && pending == null -> ProductStatus.Subscribed(activeSubscription)
            pending != null -> ProductStatus.PurchaseInProgress(pending.planId)
            else -> ProductStatus.AvailableForSubscription(paymentStatus as? PaymentStatus.Error)
        }
    }


    fun observeProductStatus(productId: String): Observable<ProductStatus> {
        var lastPaymentStatus: PaymentStatus = PaymentStatus.Idle
        val identity = ProductIdentity.Subscription(productId)
        return Observable.combineLatest(
            PaymentStatusManager.observeStatus(identity),
            observeSubscription(productId)
        ) { paymentData, subscription ->
            val (subscriptionTime, _) = subscription
            // A pending status is kept until the subscription list catches up with it
            if (subscriptionTime >= paymentData.timestamp || lastPaymentStatus !is PaymentStatus.Pending) {
                // Example: a Pending status stamped 200 with subscription data stamped 150 keeps
                // Pending; once data stamped 200 or later arrives, the newer payment status
                // replaces it.
                lastPaymentStatus = paymentData.data
            }

            subscription.toProductStatus(lastPaymentStatus)
        }
    }


    /**
     * switchMap drops an in-flight load when a newer timestamp arrives, and equal consecutive
     * results are suppressed.
     */
    private fun observeSubscription(productId: String): Observable<WithTimestamp<SubscriptionItem?>> =
        SubscriptionsManager.observeChangeTimestamps()
            .switchMap { time -> loadSubscriptionForTimestamp(productId, time) }
            .distinctUntilChanged()

    /**
     * Without an access token no request is made and a null subscription carries the timestamp, so
     * the status can only be pending or available.
     */
    private fun loadSubscriptionForTimestamp(
        productId: String,
        time: Long
    ): Observable<WithTimestamp<SubscriptionItem?>> =
        if (AccessTokenStore.hasAccessToken())
            getProductSubscription(productId)
                .map { it.withTimestamp(time) }
                .toObservable()
                .flatMap { it.checkUnsubscribing() }
        else
            Observable.just(WithTimestamp(time, null))

    private fun SubscriptionItem?.withTimestamp(timestamp: Long): WithTimestamp<SubscriptionItem?> =
        WithTimestamp(timestamp, this)

    private fun getProductSubscription(id: String): Single<SubscriptionItem?> =
        ApiSubscriptions().getSubscriptions().map { it.findSubscription(id) }

    private fun List<SubscriptionDto>.findSubscription(productId: String): SubscriptionItem? =
        SubscriptionItem.fromDtos(this, activeOrAccessibleOnly = true).find { it.product.id == productId }
}
