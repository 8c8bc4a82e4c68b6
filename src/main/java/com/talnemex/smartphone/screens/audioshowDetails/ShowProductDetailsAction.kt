/*
 * Callback that takes a product item and passes it unchanged to the presenter's
 * showProductDetails.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.v3.items.ProductItem

private class ShowProductDetailsAction(val presenter: AudioshowDetailsPresenter) : (ProductItem) -> Unit {

    override fun invoke(product: ProductItem) {
        presenter.showProductDetails(product)
    }
}
