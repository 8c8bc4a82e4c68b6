package com.talnemex.smartphone.screens.audioshowDetails

/**
 * Adapts sign-in navigation to a plain () -> Unit callback for the view.
 */
private class GoToSignInAction(val presenter: AudioshowDetailsPresenter) : () -> Unit {

    override fun invoke() {
        presenter.callGoToSignIn()
    }
}
