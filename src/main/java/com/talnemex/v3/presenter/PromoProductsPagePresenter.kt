/*
 * Shows the products available for one promo code. productsState starts as loading, and each
 * attach shows the view the current state. While the state is still loading, a fetch is handed to
 * runWhenViewAttached, and its result replaces the state and is rendered. Once content has
 * arrived, later attaches only re-render it without fetching again.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.PromoProductsContract
import com.talnemex.v3.interactors.products.GetAvailableProductsByPromoCodeInteractor
import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.PromoCodeItem

class PromoProductsPagePresenter(private val promoCode: PromoCodeItem) :
    MvpPresenter<PromoProductsContract>() {

    private val productsInteractor = GetAvailableProductsByPromoCodeInteractor()

    private var productsState: ContentState<List<ProductItem>> = ContentState.loading()

    override fun onViewAttached() {
        super.onViewAttached()
        view?.showPromoCodeProducts(promoCode, productsState)
        if (productsState is ContentState.Loading<List<ProductItem>>) {
            getAndShowPromoProducts()
        }
    }

    private fun getAndShowPromoProducts() {
        runWhenViewAttached(productsInteractor.toTask(promoCode) { products ->
            productsState = ContentState.content(products)
            view?.showPromoCodeProducts(promoCode, productsState)
        })
    }
}
