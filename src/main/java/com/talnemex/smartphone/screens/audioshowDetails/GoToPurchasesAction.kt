/*
 * Callback object that forwards each call to the presenter's goToPurchases.
 */
package com.talnemex.smartphone.screens.audioshowDetails

private class GoToPurchasesAction(val presenter: AudioshowDetailsPresenter) : () -> Unit {

    override fun invoke() {
        presenter.goToPurchases()
    }
}
