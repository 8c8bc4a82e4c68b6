/*
 * Adapts the subscriptions-and-products stream for the subscriptions screen. It loads all products
 * from the subscriptions API and maps each DTO to a ProductItem. It then keeps only the products
 * that no shown subscription already covers.
 */
package com.talnemex.v3.interactors.subscriptions

import com.talnemex.api.ApiSubscriptions
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.SubscriptionsAndProducts
import com.talnemex.v3.items.SubscriptionsScreenContent

class ObserveSubscriptionsScreenStateInteractor : ObservableUseCase<SubscriptionsScreenContent, RxUseCases> {
    /**
     * Each screen interactor owns its own inner interactor, so product cache and status state are
     * not shared between instances.
     */
    private val internalInteractor = ObserveSubscriptionsAndProductsInteractor(
            loadProducts = { ApiSubscriptions().getAllProducts().map { it.map(ProductItem.Companion::fromDto) } }
    )

    override fun interact(params: RxUseCases) = internalInteractor.interact(params).map(::toScreenContent)

    private fun toScreenContent(content: SubscriptionsAndProducts): SubscriptionsScreenContent {
        val subscribedProducts = content.subscriptions.map { it.product.id }
        // With subscriptions on products A and B, and products A, B and C, only C is listed as an
        // offer.
        val paidProductsButNotSubscribed = content.products
                .filterNot { product -> subscribedProducts.contains(product.id) }
        return SubscriptionsScreenContent(content.subscriptions, paidProductsButNotSubscribed)
    }
}
