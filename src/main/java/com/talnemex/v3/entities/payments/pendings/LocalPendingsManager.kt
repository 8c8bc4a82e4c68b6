/*
 * Keeps purchases pending on the device, one per product, with no polling. Callers move entries in
 * and out explicitly, and each change emits a timestamp that observePendingChanges turns into a
 * snapshot of the current values. The map is cleared on every user change.
 */
package com.talnemex.v3.entities.payments.pendings

import com.talnemex.analytics.PaymentInfo
import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.utils.Log
import com.talnemex.v3.entities.payments.ProductIdentity
import com.talnemex.v3.entities.utils.AuthStatus
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.WithTimestamp
import rx.Observable
import rx.subjects.PublishSubject
import java.util.concurrent.ConcurrentHashMap

internal object LocalPendingsManager {

    /**
     * Keyed by product, so adding a second pending entry for the same product replaces the first.
     */
    private val pendingByProductId = ConcurrentHashMap<ProductIdentity, PendingPayment>()

    private val onPendingChanged = PublishSubject.create<PendingAddedEvent>()

    private val onPaymentCompleted = PublishSubject.create<PendingCompletedEvent>()

    init {
        AuthStatus.observeUserChanges().subscribeBy {
            pendingByProductId.clear()
        }
    }

    fun getOnPaymentCompleted(): Observable<PendingCompletedEvent> = onPaymentCompleted

    fun observePendingChanges(): Observable<PendingChangesEvent> =
        onPendingChanged.mergeWith(onPaymentCompleted.map { it.timestamp })
            .startWith(System.currentTimeMillis())
            .map { WithTimestamp<List<PendingPayment>>(it, ArrayList(pendingByProductId.values)) }

    /**
     * Drops the entry without a completion event; only the change stream is notified.
     */
    fun removePending(productId: ProductIdentity) {
        pendingByProductId.remove(productId)
        onPendingChanged.onNext(System.currentTimeMillis())
    }

    fun completePayment(productId: ProductIdentity, error: PaymentStatus.Error?, info: PaymentInfo?) {
        // Removal comes first so the snapshot taken for this completion in observePendingChanges
        // already excludes the product.
        pendingByProductId.remove(productId)
        Log.d(this, "onPaymentCompleted")
        onPaymentCompleted.onNext(WithTimestamp(data = PendingCompletion(productId, error, info)))
    }

    fun addPending(productId: ProductIdentity, planId: String, info: PaymentInfo?) {
        pendingByProductId[productId] = PendingPayment(planId, productId, info = info)
        Log.d(this, "onPendingChanged")
        onPendingChanged.onNext(System.currentTimeMillis())
    }
}
