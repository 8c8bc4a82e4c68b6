/*
 * Lists the products a promo code makes available. Signed-in users get the promo products merged
 * through ObserveSubscriptionsAndProductsInteractor with purchased ones removed. Anonymous users
 * get the raw promo list once.
 */
package com.talnemex.v3.interactors.products

import com.talnemex.api.AccessTokenStore
import com.talnemex.api.ApiSubscriptions
import com.talnemex.mvp.usecase.NoParams
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.v3.interactors.subscriptions.ObserveSubscriptionsAndProductsInteractor
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.items.SubscriptionsAndProducts
import rx.Observable
import rx.Single

class GetAvailableProductsByPromoCodeInteractor : ObservableUseCase<List<ProductItem>, PromoCodeItem> {

    /**
     * Builds a new ApiSubscriptions per call and attaches the promo code to each product from the
     * response.
     */
    private fun fetchPromoProducts(promoCodeItem: PromoCodeItem): Single<List<ProductItem>> {
        return ApiSubscriptions()
                .getAllPromoProducts(promoCodeItem.id)
                .map { promoProducts ->
                    promoProducts.map { ProductItem.fromDtoWithPromo(it, promoCodeItem) }
                }
    }

    /**
     * Drops only products whose status is Purchased; any other status stays.
     */
    private fun filterPurchased(subscriptionsAndProducts: SubscriptionsAndProducts): List<ProductItem> =
            subscriptionsAndProducts.products.filterNot { it.paymentStatus == PaymentStatus.Purchased }

    /**
     * A new inner interactor is made on each execute, with the promo fetch as its product source.
     */
    private fun createInternalInteractor(promoCodeItem: PromoCodeItem): ObserveSubscriptionsAndProductsInteractor =
            ObserveSubscriptionsAndProductsInteractor {
                fetchPromoProducts(promoCodeItem)
            }

    override fun execute(promoCodeItem: PromoCodeItem): Observable<List<ProductItem>> =
            if (AccessTokenStore.hasAccessToken())
                createInternalInteractor(promoCodeItem).interact(NoParams()).map {
                    filterPurchased(it)
                }
            else
                fetchPromoProducts(promoCodeItem).toObservable()
}
