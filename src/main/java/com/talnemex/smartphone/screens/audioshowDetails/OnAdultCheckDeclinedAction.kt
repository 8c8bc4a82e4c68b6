/*
 * Callback object that forwards each call to the presenter's disableProfileFlag.
 */
package com.talnemex.smartphone.screens.audioshowDetails

private class OnAdultCheckDeclinedAction(val presenter: AudioshowDetailsPresenter) : () -> Unit {

    override fun invoke() {
        presenter.disableProfileFlag()
    }
}
