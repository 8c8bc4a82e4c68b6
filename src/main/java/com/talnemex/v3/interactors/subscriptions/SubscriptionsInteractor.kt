/*
 * Streams the signed-in user's subscriptions, each list tagged with a change timestamp. Each
 * timestamp from SubscriptionsManager triggers a fresh ApiSubscriptions request. The result is
 * mapped to items, reduced to one per product and paired with that timestamp. switchMap drops a
 * pending request when a newer timestamp arrives.
 */
package com.talnemex.v3.interactors.subscriptions

import com.talnemex.api.AccessTokenStore
import com.talnemex.api.ApiSubscriptions
import com.talnemex.v3.dto.subscriptions.SubscriptionDto
import com.talnemex.v3.entities.payments.SubscriptionsManager
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.items.WithTimestamp
import rx.Observable
import rx.Single

object SubscriptionsInteractor {

    fun observeSubscriptions(): Observable<WithTimestamp<List<SubscriptionItem>>> {
        // The token is checked when this method is called, not per timestamp. Without a token, one
        // empty list is emitted and no request is made.
        return if (AccessTokenStore.hasAccessToken())
            SubscriptionsManager.observeChangeTimestamps().switchMap {
                subscriptionsWithTimestamp(it)
            }
        else
            Observable.just(WithTimestamp(data = emptyList()))
    }

    private fun subscriptionsWithTimestamp(timeStamp: Long): Observable<WithTimestamp<List<SubscriptionItem>>> =
        getActiveSubscriptions().map { listWithTimestamp(timeStamp, it) }.toObservable()

    private fun getActiveSubscriptions(): Single<List<SubscriptionItem>> =
        ApiSubscriptions().getSubscriptions()
            .map { mapSubscriptions(it) }
            .map { keepLatestPerProduct(it) }

    private fun mapSubscriptions(list: List<SubscriptionDto>): List<SubscriptionItem> =
        SubscriptionItem.fromDtos(list, true)

    private fun listWithTimestamp(
        timeStamp: Long,
        subscriptions: List<SubscriptionItem>
    ): WithTimestamp<List<SubscriptionItem>> = WithTimestamp(timeStamp, subscriptions)

    // Keeps one subscription per product: an active one wins over an inactive one,
    // among inactive ones the latest expiring wins. Original order is preserved.
    private fun keepLatestPerProduct(list: List<SubscriptionItem>): List<SubscriptionItem> {
        // Keyed by product id, so all items whose product id is null share one slot.
        val subscriptionsByProduct = hashMapOf<String?, SubscriptionItem>()

        list.forEach { current ->
            val stored = subscriptionsByProduct[current.product.id]
            // A missing expiry counts as 0, so among inactive entries any dated subscription beats
            // an undated one.
            val storeExp = stored?.expiresAt?.time ?: 0
            val curExp = current.expiresAt?.time ?: 0
            // An active stored entry is never replaced, so the first active one per product wins.
            // For example, an inactive entry expiring on day 5 followed by an inactive one
            // expiring on day 9 keeps the day 9 entry.
            val overwrite = stored == null
                    || !stored.isActive && current.isActive
                    || !stored.isActive && storeExp < curExp
            if (overwrite) subscriptionsByProduct[current.product.id] = current
        }

        // Survivors are matched back to the input by id, which keeps input order. Every input
        // entry sharing a survivor's id is kept.
        return subscriptionsByProduct.values.map { it.id }.toHashSet().let { ids ->
            list.filter { ids.contains(it.id) }
        }
    }
}
