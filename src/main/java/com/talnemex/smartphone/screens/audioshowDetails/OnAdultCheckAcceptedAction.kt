/*
 * Callback object that forwards each call to the presenter's enableProfileFlag.
 */
package com.talnemex.smartphone.screens.audioshowDetails

private class OnAdultCheckAcceptedAction(val presenter: AudioshowDetailsPresenter) : () -> Unit {

    override fun invoke() {
        presenter.enableProfileFlag()
    }
}
