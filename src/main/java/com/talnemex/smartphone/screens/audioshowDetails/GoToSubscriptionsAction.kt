/*
 * Callback object that forwards each call to the presenter's goToSubscriptions.
 */
package com.talnemex.smartphone.screens.audioshowDetails

private class GoToSubscriptionsAction(val presenter: AudioshowDetailsPresenter) : () -> Unit {

    override fun invoke() {
        presenter.goToSubscriptions()
    }
}
