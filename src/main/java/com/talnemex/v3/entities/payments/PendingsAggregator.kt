/*
 * Merges the local, subscription and in-app pending-payment sources into one timestamped view.
 * combineLatest emits only after each of the three sources has emitted once. After that, every
 * change rebuilds the combined list and takes the newest timestamp. The per-product plan lookup is
 * built on this stream, and a separate merged stream reports completions.
 */
package com.talnemex.v3.entities.payments

import com.talnemex.v3.entities.payments.pendings.InAppPendingsManager
import com.talnemex.v3.entities.payments.pendings.LocalPendingsManager
import com.talnemex.v3.entities.payments.pendings.PendingCompletion
import com.talnemex.v3.entities.payments.pendings.PendingPayment
import com.talnemex.v3.entities.payments.pendings.SubscriptionPendingsManager
import com.talnemex.v3.items.WithTimestamp
import rx.Observable

internal object PendingsAggregator {
    /**
     * Lists are concatenated in local, subscription, in-app order, so a product present in several
     * sources keeps every entry. The timestamp is the newest of the three; for example, 100, 250
     * and 180 give 250.
     */
    private fun combinePendings(
        local: WithTimestamp<List<PendingPayment>>,
        external: WithTimestamp<List<PendingPayment>>,
        inApp: WithTimestamp<List<PendingPayment>>
    ) = WithTimestamp(
        maxOf(local.timestamp, external.timestamp, inApp.timestamp),
        local.data + external.data + inApp.data
    )

    fun observePendingPayments(): Observable<WithTimestamp<List<PendingPayment>>> =
        Observable.combineLatest(
            LocalPendingsManager.observePendingChanges(),
            SubscriptionPendingsManager.observePendingPayments(),
            InAppPendingsManager.observePendingPayments()
        ) { local, external, inApp -> combinePendings(local,external,inApp) }

    /**
     * find returns the first match in concatenation order, so a local pending takes precedence. A
     * product with no pending maps to a null planId.
     */
    fun observePlanIdForProduct(productId: ProductIdentity): Observable<WithTimestamp<String?>> = observePendingPayments()
        .map { pendings ->
            WithTimestamp(
                pendings.timestamp,
                pendings.data.find { it.productId == productId }?.planId
            )
        }
        .distinctUntilChanged()

    /**
     * merge forwards completions from all three managers as they occur, with no initial value, and
     * errors if any source errors.
     */
    fun observePaymentCompleted(): Observable<WithTimestamp<PendingCompletion>> =
        Observable.merge(
            LocalPendingsManager.getOnPaymentCompleted(),
            SubscriptionPendingsManager.getOnPendingCompleted(),
            InAppPendingsManager.getOnPendingCompleted()
        )

}
