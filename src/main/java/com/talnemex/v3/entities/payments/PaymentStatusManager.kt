/*
 * Derives a payment status per product from three timestamped sources: the plan pending in
 * PendingsAggregator, completion events, and short-lived errors held in pendingErrors. Every
 * change to pendingErrors is announced by pushing a timestamp into timestampSubject, which readers
 * use as a tick to re-read the map. Errors come from failed completions and expire after 20
 * seconds. observeStatus picks the newest non-null source for one product, and observeAllStatuses
 * merges the error and pending maps for all products.
 */
package com.talnemex.v3.entities.payments

import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.kotlin.extensions.rx.subscribeOnComplete
import com.talnemex.v3.entities.payments.pendings.PendingCompletion
import com.talnemex.v3.entities.payments.pendings.PendingPayment
import com.talnemex.v3.entities.utils.AuthStatus
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.WithTimestamp
import rx.Completable
import rx.Observable
import rx.subjects.PublishSubject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object PaymentStatusManager {

    /**
     * Keyed by product; written by completion events, the removal timer and clearError.
     */
    private val pendingErrors = ConcurrentHashMap<ProductIdentity, PaymentStatus.Error>()
    private val timestampSubject = PublishSubject.create<Long>()

    init {
        // Clearing on user change emits no tick, so observers see it only on the next change.
        AuthStatus.observeUserChanges().subscribeBy { pendingErrors.clear() }
        PendingsAggregator.observePaymentCompleted().subscribeBy {
            val error = it.data.error
            if (error != null) {
                storeError(it.data.productId, error, it.timestamp)
            } else {
                clearError(it.data.productId, it.timestamp)
            }
        }
    }

    private fun ProductIdentity.errorWithTimestamp(timestamp: Long): WithTimestamp<PaymentStatus?> {
        return pendingErrors.let {
            val identity = this
            WithTimestamp(timestamp, it[identity])
        }
    }

    private fun ProductIdentity.matchesProduct(completion: WithTimestamp<PendingCompletion>) =
        completion.data.productId == this

    private fun purchasedStatus(completion: WithTimestamp<*>) =
        WithTimestamp<PaymentStatus?>(completion.timestamp, PaymentStatus.Purchased)

    private fun pendingStatus(planId: WithTimestamp<String?>): WithTimestamp<PaymentStatus?> {
        val pending = planId.data?.let { PaymentStatus.Pending(it) }
        return WithTimestamp(planId.timestamp, pending)
    }

    private fun latestStatus(
        pending: WithTimestamp<PaymentStatus?>,
        purchased: WithTimestamp<PaymentStatus?>,
        error: WithTimestamp<PaymentStatus?>
    ): WithTimestamp<PaymentStatus> {
        // sortedBy is stable, so equal timestamps keep the order pending, purchased, error.
        // Example: purchased null at 50, pending at 100 and error at 120 give timestamp 120 and
        // the error; if the error were null, the result is Pending. All null yields Idle.
        val sorted = sequenceOf(pending, purchased, error).sortedBy { it.timestamp }
        return WithTimestamp(
            sorted.last().timestamp,
            sorted.findLast { it.data != null }?.data ?: PaymentStatus.Idle
        )
    }

    /**
     * If two pending payments share a product, associateBy keeps the last one.
     */
    private fun pendingMap(pendings: WithTimestamp<List<PendingPayment>>): WithTimestamp<Map<ProductIdentity, PaymentStatus>> =
        WithTimestamp(pendings.timestamp, pendings.data.associateBy({ it.productId }) { PaymentStatus.Pending(it.planId) })

    /**
     * Map plus lets the right operand win, so a product that is both pending and errored shows as
     * pending.
     */
    private fun mergeStatuses(
        errors: WithTimestamp<Map<ProductIdentity, PaymentStatus>>,
        pendings: WithTimestamp<Map<ProductIdentity, PaymentStatus>>
    ) = WithTimestamp(maxOf(pendings.timestamp, errors.timestamp), errors.data + pendings.data)

    /**
     * Copied so that the emitted map does not change when pendingErrors later does.
     */
    private fun errorsSnapshot(timestamp: Long): WithTimestamp<Map<ProductIdentity, PaymentStatus>> =
        WithTimestamp(timestamp, HashMap(pendingErrors))

    private fun storeError(identity: ProductIdentity, error: PaymentStatus.Error, timestamp: Long) {
        pendingErrors[identity] = error
        scheduleErrorRemoval(identity)
        timestampSubject.onNext(timestamp)
    }

    /**
     * Removes the identity after 20 seconds and ticks with the current time rather than the
     * event's time.
     */
    private fun scheduleErrorRemoval(identity: ProductIdentity) {
        Completable.complete()
            .delay(20, TimeUnit.SECONDS)
            .subscribeOnComplete {
                pendingErrors -= identity
                timestampSubject.onNext(System.currentTimeMillis())
            }
    }

    fun clearError(identity: ProductIdentity, timestamp: Long = System.currentTimeMillis()) {
        pendingErrors -= identity
        timestampSubject.onNext(timestamp)
    }

    fun observeStatus(productId: ProductIdentity): Observable<WithTimestamp<PaymentStatus>> {
        val observeError = timestampSubject.startWith(System.currentTimeMillis())
            .map { productId.errorWithTimestamp(it) }
            .distinctUntilChanged()
        // Every completion for this product maps to Purchased, failed ones included; the error
        // tick carries the same timestamp, and the stable sort in latestStatus lets the error win
        // that tie.
        val observePurchased = PendingsAggregator.observePaymentCompleted()
            .filter { productId.matchesProduct(it) }
            .map { purchasedStatus(it) }
            .startWith(WithTimestamp(System.currentTimeMillis(), null as PaymentStatus?))
        return Observable.combineLatest(
            PendingsAggregator.observePlanIdForProduct(productId)
                .map { pendingStatus(it) },
            observePurchased,
            observeError
        ) { pending, purchased, error -> latestStatus(pending, purchased, error) }
            .distinctUntilChanged()
    }

    fun observeAllStatuses(): Observable<WithTimestamp<Map<ProductIdentity, PaymentStatus>>> {
        val errors = timestampSubject.startWith(System.currentTimeMillis()).map { errorsSnapshot(it) }
        val pending = PendingsAggregator.observePendingPayments()
            .map { pendingMap(it) }

        return Observable.combineLatest(errors, pending) { errorStatuses, pendingStatuses -> mergeStatuses(errorStatuses, pendingStatuses) }
    }
}
