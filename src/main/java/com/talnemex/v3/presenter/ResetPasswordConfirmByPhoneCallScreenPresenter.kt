/*
 * Drives the screen that waits for a phone-call confirmation during password reset. On attach it
 * shows the current call state with the support phone, then runs a poller for the given phone as a
 * task. When the poller completes, the view opens the SMS step for the same phone. When the poller
 * fails, the state becomes Error and is redrawn, which is what lets a later repeat-call request
 * start polling again.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.utils.AuthConfigManager
import com.talnemex.v3.contract.ResetPasswordConfirmByPhoneCallActions
import com.talnemex.v3.contract.ResetPasswordConfirmByPhoneCallScreen
import com.talnemex.v3.contract.ResetPasswordConfirmByPhoneCallView
import com.talnemex.v3.interactors.confirmation.PasswordResetPoller

class ResetPasswordConfirmByPhoneCallScreenPresenter(private val phone: String) : MvpPresenter<ResetPasswordConfirmByPhoneCallView>(), ResetPasswordConfirmByPhoneCallActions {

    /**
     * Starts as Idle and lives on the presenter, so each attach redraws whatever state was last
     * set.
     */
    private var state = ResetPasswordConfirmByPhoneCallScreen.State.Idle

    private val supportPhone = AuthConfigManager.authConfig.supportPhone
    private val phoneCallInteractor = PasswordResetPoller(phone)

    override fun onViewAttached() {
        // Drawn before polling starts, so an immediate poller error replaces a state that is
        // already on screen.
        view?.showCallState(state, supportPhone)

        startPolling()
        super.onViewAttached()
    }

    private fun startPolling() {
        runWhenViewAttached(
            phoneCallInteractor.toTask(
                onComplete = {
                    view?.openSms(phone)
                },
                onError = {
                    state = ResetPasswordConfirmByPhoneCallScreen.State.Error
                    view?.showCallState(state, supportPhone)
                }
            )
        )
    }

    /**
     * Reveals the support phone and switches to Loading; the poller task is started again only if
     * the previous one ended with an error.
     */
    override fun onRepeatCall() {
        view?.dialPhone(supportPhone)
        // Must be read before state is overwritten with Loading; e.g. Error gives true and polling
        // restarts, while Idle or Loading gives false and no new poller is started.
        val pollerEnded = state == ResetPasswordConfirmByPhoneCallScreen.State.Error
        state = ResetPasswordConfirmByPhoneCallScreen.State.Loading
        view?.showCallState(state, supportPhone)
        if (pollerEnded) startPolling()
    }
}
