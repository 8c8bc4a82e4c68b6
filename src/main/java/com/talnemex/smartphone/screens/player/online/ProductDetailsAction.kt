/*
 * A no-argument callback that, when run, passes the presenter a view action for the same product.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.v3.items.ProductItem

internal class ProductDetailsAction(
    private val presenter: OnlinePlayerScreenPresenter,
    private val product: ProductItem
) : () -> Unit {
    override fun invoke() {
        presenter.withView(ProductDetailsViewAction(presenter, product))
    }
}
