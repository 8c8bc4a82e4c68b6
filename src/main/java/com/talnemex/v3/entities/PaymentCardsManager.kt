/*
 * Loads the user's payment cards and reloads them whenever a card is deleted, a refresh is
 * requested or the user changes. observeCards begins with one immediate load, and each later
 * signal restarts the request through switchMap, which drops any load still in flight.
 */
package com.talnemex.v3.entities

import com.talnemex.api.ApiSubscriptions
import com.talnemex.api.util.ListItemsResponse
import com.talnemex.data.subscriptions.PaymentMethodData
import com.talnemex.v3.entities.utils.AuthStatus
import com.talnemex.v3.items.PaymentCardItem

import rx.Observable
import rx.subjects.PublishSubject

object PaymentCardsManager {
    private val cardsChangesSubject = PublishSubject.create<Long>()

    /**
     * The change signal is sent only after the delete request completes, so a failed delete does
     * not trigger a reload.
     */
    fun deleteCard(item: PaymentCardItem) = ApiSubscriptions()
        .deletePaymentMethod(item.id).toCompletable()
        .doOnCompleted { onDeleteCompleted() }

    private fun onDeleteCompleted() {
        notifyCardsChanged()
    }

    fun observeCards(): Observable<List<PaymentCardItem>> = observeCardsChanges()
        .startWith(System.currentTimeMillis())
        .switchMap { loadCards(it) }

    fun observeCardsChanges(): Observable<Long> = cardsChangesSubject.mergeWith(AuthStatus.observeUserChanges())

    /**
     * The timestamp serves only as a trigger; its value is ignored.
     */
    private fun loadCards(@Suppress("UNUSED_PARAMETER") it: Long) =
        ApiSubscriptions().getPaymentMethods()
            .map { mapPaymentCards(it) }.toObservable()

    /**
     * Entries that fromData maps to null are left out of the result.
     */
    private fun mapPaymentCards(response: ListItemsResponse<PaymentMethodData>) =
        response.data.mapNotNull { PaymentCardItem.fromData(it) }

    fun refreshCards() {
        notifyCardsChanged()
    }

    private fun notifyCardsChanged() {
        cardsChangesSubject.onNext(System.currentTimeMillis())
    }
}
