/*
 * Streams access states keyed by content id for a list of purchasable items, reloaded from the
 * extended-access API on every subscription change timestamp.
 */
package com.talnemex.features.purchases

import com.talnemex.api.AccessTokenStore
import com.talnemex.api.Api
import com.talnemex.utils.ConfigLoader
import com.talnemex.v3.dto.subscriptions.ExtendedAccessDto
import com.talnemex.v3.entities.payments.SubscriptionsManager
import com.talnemex.v3.items.ContentToPurchase
import rx.Observable

/**
 * Interactor for getting purchase status for items
 */
object PurchaseStatusInteractor {
    /**
     * Observe purchase status for items
     * @param contents Items to observe
     */
    fun observePurchaseStatuses(contents: List<ContentToPurchase>): Observable<Map<String, AccessState>> =
        if (contents.isNotEmpty() && ConfigLoader.config.isPurchasesEnabled) {
            // switchMap discards an in-flight request when a newer change timestamp arrives, so
            // only the latest states are emitted.
            SubscriptionsManager.observeChangeTimestamps()
                .switchMap { loadPurchaseStatuses(contents, it) }
        } else {
            Observable.just(emptyMap())
        }

    /**
     * Without an access token this emits an empty map and makes no request.
     */
    private fun loadPurchaseStatuses(
        subscriptions: List<ContentToPurchase>,
        timestamp: Long
    ): Observable<out Map<String, AccessState>> =
        if (AccessTokenStore.hasAccessToken()) {
            // The request sends only the items' ids.
            Api().extendedAccess(subscriptions.map { it.id })
                .map { it.mapStatusesByContentId() }
                .toObservable()
        } else {
            Observable.just(emptyMap())
        }

    private fun List<ExtendedAccessDto>.mapStatusesByContentId(): Map<String, AccessState> =
        AccessState.mapByResourceId(this)
}
