/*
 * Callback object that forwards each call to the presenter's goToRents.
 */
package com.talnemex.smartphone.screens.audioshowDetails

private class GoToRentsAction(val presenter: AudioshowDetailsPresenter) : () -> Unit {

    override fun invoke() {
        presenter.goToRents()
    }
}
