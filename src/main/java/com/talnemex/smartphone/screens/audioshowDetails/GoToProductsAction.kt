/*
 * Callback object that forwards each call to the presenter's goToProducts.
 */
package com.talnemex.smartphone.screens.audioshowDetails

private class GoToProductsAction(val presenter: AudioshowDetailsPresenter) : () -> Unit {

    override fun invoke() {
        presenter.goToProducts()
    }
}
