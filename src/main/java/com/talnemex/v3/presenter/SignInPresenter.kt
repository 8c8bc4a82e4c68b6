/*
 * Sign-in presenter whose continue and forgot-password actions navigate to a page chosen by device
 * layout and then close the screen.
 */
package com.talnemex.v3.presenter

import com.talnemex.analytics.AnalyticEventFactory
import com.talnemex.libcommonutils.AnalyticsHelper
import com.talnemex.v3.contract.PhoneAuthPresenterContract
import com.talnemex.v3.contract.SignInContract
import core.common.res.R

class SignInPresenter(autoSignIn: Boolean) : SignInBasePresenter<SignInContract>(autoSignIn), PhoneAuthPresenterContract {

    override fun onContinueClicked() {
        // On tablet resources the user goes to the main resume page; otherwise the typed username
        // is carried over to sign-up.
        if (applicationContext.resources.getBoolean(R.bool.is_tablet)) {
            view?.navigator?.showResumeMain()
        } else view?.navigator?.showSignUp(usernameField.username)
        finishSignIn()
    }

    override fun onForgotPasswordClicked() {
        // The analytics event is sent before navigating, whichever branch is taken.
        AnalyticsHelper.sendEvent(AnalyticEventFactory.forgotPasswordEvent())
        if (applicationContext.resources.getBoolean(R.bool.is_tablet)) {
            view?.navigator?.showResumeMain()
        } else view?.navigator?.showPasswordResetPage(usernameField.username)
        finishSignIn()
    }

    /** The sign-in screen closes once it has navigated on. */
    private fun finishSignIn() = withView { close() }
}
