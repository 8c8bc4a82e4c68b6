/*
 * Tracks payments awaiting outside confirmation. addPendingPayment stores an entry. A shared
 * five-second timer then snapshots the set and asks the subclass's observeStatus about each entry;
 * any non-pending result removes the entry and fires a completion. observePendingPayments turns
 * registrations, completions and ticks into list snapshots, and the set is emptied on every user
 * change.
 */
package com.talnemex.v3.entities.payments.pendings

import com.talnemex.analytics.PaymentInfo
import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.utils.DebugLog
import com.talnemex.utils.OfflineModeManager
import com.talnemex.v3.entities.payments.ProductIdentity
import com.talnemex.v3.entities.utils.AuthStatus
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.WithTimestamp
import rx.Observable
import rx.Single
import rx.subjects.PublishSubject
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeUnit

internal typealias PendingCompletedEvent = WithTimestamp<PendingCompletion>

/**
 * Carries only the millisecond wall-clock time of the registration, taken from
 * System.currentTimeMillis.
 */
internal typealias PendingAddedEvent = Long

internal typealias PendingChangesEvent = WithTimestamp<List<PendingPayment>>

internal abstract class ExternalPendingsManagerBase {

    // PendingPayment has no equals override, so the same paymentId registered twice stays as two
    // entries, and each one is polled.
    private val pendingPayments = CopyOnWriteArraySet<PendingPayment>()

    // Polls pending payments every 5 seconds; emits nothing itself, completions arrive through onPendingCompleted
    private val checkPendingPaymentsCompleted: Observable<Long> =
        Observable.interval(5, TimeUnit.SECONDS)
            .flatMap { loadPendingPayments() }
            .flatMap { observePendingStatus(it) }
            .map { System.currentTimeMillis() }
            .onErrorReturn { System.currentTimeMillis() }
            .filter { false }
            .share()

    private val onPendingRegistered = PublishSubject.create<PendingAddedEvent>()

    private val onPendingCompleted = PublishSubject.create<PendingCompletedEvent>()

    init {
        AuthStatus.observeUserChanges().subscribeBy {
            pendingPayments.clear()
        }
    }

    protected abstract fun observeStatus(pending: PendingPayment): Single<PaymentStatus>

    // While offline a tick checks nothing, and the entries stay in the set for a later tick.
    private fun loadPendingPayments(): Observable<PendingPayment> = if (OfflineModeManager.isOffline) {
        Observable.from(emptyList<PendingPayment>())
    } else {
        Observable.from(ArrayList(pendingPayments))
    }

    // A Pending status is dropped here and the entry stays for the next tick; any other status,
    // including an error, counts as settled.
    private fun observePendingStatus(pendingPayment: PendingPayment): Observable<PaymentStatus> =
        observeStatus(pendingPayment).toObservable().filter { it !is PaymentStatus.Pending }.doOnNext { handlePendingCompleted(pendingPayment, it) }

    private fun handlePendingCompleted(pendingPayment: PendingPayment, status: PaymentStatus) {
        // Removed before emitting so that observePendingPayments, which maps each completion to a
        // snapshot of the set, already sees the list without this entry.
        pendingPayments.remove(pendingPayment)
        val name = this::class.java.name
        if (DebugLog.isEnabled()) {
            DebugLog.debug(name, "onPendingCompleted $status")
        }
        onPendingCompleted.onNext(
            WithTimestamp(
                data = PendingCompletion(
                    productId = pendingPayment.productId,
                    error = status as? PaymentStatus.Error,
                    info = pendingPayment.info?.also {
                        // Writes into the stored PaymentInfo object itself, filling its paymentId
                        // from the pending entry only when it is null or empty.
                        if (it.paymentId.isNullOrEmpty()) it.paymentId = pendingPayment.paymentId
                    }
                )
            )
        )
    }

    fun getOnPendingCompleted(): Observable<PendingCompletedEvent> = onPendingCompleted

    // startWith gives each subscriber an immediate snapshot. Merging the shared timer means
    // polling runs only while something is subscribed here.
    fun observePendingPayments(): Observable<PendingChangesEvent> =
        onPendingRegistered.mergeWith(onPendingCompleted.map { it.timestamp })
            .mergeWith(checkPendingPaymentsCompleted)
            .startWith(System.currentTimeMillis())
            .map { WithTimestamp<List<PendingPayment>>(it, ArrayList(pendingPayments)) }

    fun addPendingPayment(paymentId: String, productId: ProductIdentity, planId: String, info: PaymentInfo?) {
        pendingPayments.add(PendingPayment(planId, productId, paymentId, info))
        onPendingRegistered.onNext(System.currentTimeMillis())
    }


}
