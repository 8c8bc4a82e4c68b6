/*
 * Opens the product details screen for product.id, first marking a purchase as in progress on the
 * presenter.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.v3.items.ProductItem

internal class ProductDetailsViewAction(
    private val presenter: OnlinePlayerScreenPresenter,
    private val product: ProductItem
) : (OnlinePlayerView) -> Unit {

    override fun invoke(view: OnlinePlayerView) = with(view) {
        presenter.isPurchaseInProgress = true
        navigation.openProductDetails(productId = product.id)
    }
}
