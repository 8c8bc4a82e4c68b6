package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.v3.items.ProductItem

fun showProductDetails(
    presenter: AudioshowDetailsPresenter,
    product: ProductItem
): suspend () -> Unit = {
    presenter.callWithView {
        // Only the product id is passed on, not the whole item.
        router.showProductDetails(product.id)
    }
}
