package com.talnemex.smartphone.screens.audioshowDetails

/**
 * Runs with the view as receiver, so router refers to that view's router.
 */
fun goToSignInAction(): AudioshowDetailsContract.View.() -> Unit = {
    router.showSignIn()
}
