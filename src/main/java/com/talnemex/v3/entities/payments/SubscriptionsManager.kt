/*
 * Tracks which items have an unsubscribe request in flight and emits timestamps when that set or
 * the payment state changes. unsubscribe adds the item id to a synchronized set on subscribe and
 * removes it when the request finishes, publishing the current time on the matching subject.
 * observeUnsubscribing turns each of those events into a snapshot of the set.
 * observeChangeTimestamps merges unsubscribe completions with user changes and payment
 * completions. A user change empties the set without emitting anything.
 */
package com.talnemex.v3.entities.payments

import com.talnemex.api.ApiSubscriptions
import com.talnemex.kotlin.extensions.rx.subscribeSafely
import com.talnemex.kotlin.extensions.rx.toSafe
import com.talnemex.utils.Log
import com.talnemex.v3.entities.utils.AuthStatus
import com.talnemex.v3.items.WithTimestamp
import java.util.Collections
import java.util.HashSet
import rx.Completable
import rx.Observable
import rx.subjects.PublishSubject

object SubscriptionsManager {
    /**
     * The unsubscribe hooks, the user-change listener and observeUnsubscribing all share this set;
     * observeUnsubscribing reads it by copying.
     */
    private val unsubscribingIds = Collections.synchronizedSet(hashSetOf<String>())

    private val onUnsubscribeStarted = PublishSubject.create<Long>()
    private val onUnsubscribeCompleted = PublishSubject.create<Long>()

    /**
     * The completion time is published only if the id was still in the set. An id already cleared
     * by a user change, or completed a second time, emits nothing.
     */
    private fun onCompleteUnsubscribe(itemId: String) {
        if (unsubscribingIds.contains(itemId)) {
            unsubscribingIds.remove(itemId)
            Log.d(this, "on unsubscribe completed")
            onUnsubscribeCompleted.onNext(System.currentTimeMillis())
        }
    }

    private fun onStartUnsubscribe(itemId: String) {
        unsubscribingIds.add(itemId)
        onUnsubscribeStarted.onNext(System.currentTimeMillis())
    }

    /**
     * The init block runs on first access to the object, so the user-change subscription starts
     * only then, and nothing here ever disposes it.
     */
    init {
        // A user change drops all in-progress unsubscriptions
        AuthStatus.observeUserChanges()
            .subscribeSafely(onNext = {
                unsubscribingIds.clear()
            })
    }

    /**
     * Each event becomes a fresh HashSet copy, so later changes to the set do not reach
     * subscribers. The startWith time is read when this method is called, not when it is
     * subscribed.
     */
    fun observeUnsubscribing(): Observable<WithTimestamp<Set<String>>> = onUnsubscribeStarted
        .mergeWith(onUnsubscribeCompleted)
        .startWith(System.currentTimeMillis())
        .map { WithTimestamp(it, HashSet(unsubscribingIds)) }

    /**
     * distinctUntilChanged drops a value equal to the previous one, so two events in the same
     * millisecond emit only once.
     */
    fun observeChangeTimestamps(): Observable<Long> =
        AuthStatus.observeUserChanges()
            .mergeWith(onUnsubscribeCompleted)
            .mergeWith(PendingsAggregator.observePaymentCompleted().map { it.timestamp })
            .startWith(System.currentTimeMillis())
            .distinctUntilChanged()

    /**
     * The id is marked on subscribe and unmarked on both error and completion, so it leaves the
     * set whatever the outcome.
     */
    fun unsubscribe(itemId: String, confirmationId: String): Completable =
        ApiSubscriptions().addConfirmation(itemId, confirmationId)
            .toCompletable()
            .doOnSubscribe {
                onStartUnsubscribe(itemId)
            }
            .doOnError {
                onCompleteUnsubscribe(itemId)
            }
            .doOnCompleted {
                onCompleteUnsubscribe(itemId)
            }
            .toSafe()
}
