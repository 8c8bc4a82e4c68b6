/*
 * Returns an action that opens the product info screen by the product's id, and does nothing when
 * getView returns null.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.v3.items.ProductItem

internal fun showProductDetails(
    presenter: AudioshowDetailsPresenter,
    product: ProductItem
): suspend () -> Unit = {
    presenter.getView()?.run {
        navigator.showProductDetailsInfo(product.id)
    }
}
