package com.talnemex.smartphone.screens.audioshowDetails

/**
 * Runs with the view as receiver, so navigator refers to that view's router.
 */
fun goToSignInAction(): AudioshowDetailsScreen.() -> Unit = {
    navigator.showSignIn()
}

/**
 * Adapts sign-in navigation to a plain () -> Unit callback for the view.
 */
private class GoToSignInAction(val presenter: AudioshowDetailsPresenter) : () -> Unit {

    override fun invoke() {
        presenter.goToSignIn()
    }
}
