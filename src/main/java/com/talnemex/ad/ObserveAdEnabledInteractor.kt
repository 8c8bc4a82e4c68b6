/*
 * Produces a stream of ad availability states: whether ads show and whether a disable-ads button
 * applies. A resource flag or the constructor argument can turn ads off outright. Otherwise, the
 * ids of products carrying the ad-disable add-on are loaded and cached. With no such ids, ads stay
 * on and the button stays off. With ids present, each subscription change refetches subscriptions,
 * and the result is merged with the current profile's ad setting, with repeats dropped.
 */
package com.talnemex.ad

import com.talnemex.api.ApiSubscriptions
import com.talnemex.api.UserInfo
import com.talnemex.app.TvApplication
import com.talnemex.cache.ProfileCache
import com.talnemex.utils.Log
import com.talnemex.utils.RxSingleCache
import com.talnemex.utils.configAsync
import com.talnemex.v3.entities.payments.SubscriptionsManager
import com.talnemex.v3.items.ProfileItem
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.smartphone.BoolIds
import rx.Observable
import rx.Single

class ObserveAdEnabledInteractor(disableAds: Boolean = false) {
    private val adsEnabled = !disableAds && TvApplication.instance().resources.getBoolean(BoolIds.adsEnabled)
    private val productIdsWithAddOnCache = RxSingleCache(true) {
        configAsync
                .toSingle()
                .flatMap {
                    // An empty adsDisableProductId skips the request and yields an empty set,
                    // which checkProductIds reads as no way to disable ads.
                    if (it.adsDisableProductId.isNotEmpty()) {
                        ApiSubscriptions().getProductsWithAddOn(it.adsDisableProductId).map { it.map { it.id }.toSet() }
                    } else Single.just(emptySet())
                }
    }

    /**
     * Users who are not authorized count as having no subscriptions, so ads stay enabled for them.
     */
    private fun fetchSubscriptions(l: Long?): Observable<List<SubscriptionItem>> = if (UserInfo.isAuthorized) {
        Log.d(this, "checking if ad enabled")
        ApiSubscriptions().getSubscriptions().map { SubscriptionItem.fromDtos(it, activeOrAccessibleOnly = true) }.toObservable()
    } else Observable.just(emptyList())

    /**
     * For example, ids {a, b} and a subscription to product b give false.
     */
    private fun isAdEnabled(productIds: Set<String>, subscriptions: List<SubscriptionItem>) = subscriptions.none { productIds.contains(it.product.id) }

    private fun falseOnError(e: Throwable) = false

    /**
     * Any error makes the stream emit false and end, so ads are then reported off.
     */
    private fun checkSubscription(productIds: Set<String>) = SubscriptionsManager.observeChangeTimestamps()
            .flatMap {
                fetchSubscriptions(it)
            }
            .map { isAdEnabled(productIds, it) }
            .onErrorReturn { falseOnError(it) }

    private fun Boolean.toAvailabilityState() = AdAvailabilityState(adsEnabled = this, disableAdsButtonEnabled = true)

    private fun checkProductIds(productIds: Set<String>) = if (productIds.isEmpty()) {
        Observable.just(AdAvailabilityState(adsEnabled = true, disableAdsButtonEnabled = false))
    } else {
        checkSubscription(productIds).map { it.toAvailabilityState() }
    }

    /**
     * A missing profile counts as allowing ads; only an explicit false from the profile turns them
     * off.
     */
    private fun combineState(profile: ProfileItem?, state: AdAvailabilityState) = state.copy(adsEnabled = (profile?.isAdsEnabled != false) && state.adsEnabled)

    fun observeAdAvailability(): Observable<AdAvailabilityState> {
        if (!adsEnabled) return Observable.just(AdAvailabilityState(adsEnabled = false, disableAdsButtonEnabled = false))
        // combineLatest emits nothing until both the profile stream and the product check have
        // emitted once.
        return Observable
                .combineLatest(
                        ProfileCache.currentProfileChanges(),
                        productIdsWithAddOnCache.get().toObservable().flatMap { checkProductIds(it) },
                        ::combineState
                )
                .distinctUntilChanged()
    }
}
