/*
 * Callback object that forwards each call to the presenter's showPlayerHud.
 */
package com.talnemex.smartphone.screens.audioshowDetails

private class OnEulaAcceptedAction(val presenter: AudioshowDetailsPresenter) : () -> Unit {

    override fun invoke() {
        presenter.showPlayerHud()
    }
}
