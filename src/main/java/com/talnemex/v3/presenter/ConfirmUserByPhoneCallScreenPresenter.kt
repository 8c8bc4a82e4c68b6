/*
 * Guides confirmation by phone call. The view dials phoneToCall and shows Loading, while a poller
 * task is submitted on each view attach. When polling succeeds, the presenter signs in with phone
 * and password, shows Completed and waits five seconds. It then reports confirmation if an access
 * token exists, or otherwise sends a secondary auth event. A polling failure shows the Error
 * state.
 */
package com.talnemex.v3.presenter

import com.talnemex.api.AccessTokenStore
import com.talnemex.features.auth.AuthManager
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.utils.AuthEventSender
import com.talnemex.v3.contract.ConfirmUserByPhoneCallActions
import com.talnemex.v3.contract.ConfirmUserByPhoneCallContract
import com.talnemex.v3.contract.ConfirmUserByPhoneCallScreen
import com.talnemex.v3.interactors.confirmation.PhoneConfirmationPoller
import com.talnemex.v3.interactors.auth2.DelayedCompletableInteractor

import java.util.concurrent.TimeUnit

class ConfirmUserByPhoneCallScreenPresenter(
    private val phone: String,
    private val password: String,
    private val phoneToCall: String
) : MvpPresenter<ConfirmUserByPhoneCallContract>(), ConfirmUserByPhoneCallActions {
    /**
     * Held here so that onViewAttached can redraw the current state for each newly attached view.
     */
    private var callState: ConfirmUserByPhoneCallScreen.State = ConfirmUserByPhoneCallScreen.State.Idle
    private val callTimeoutInteractor = DelayedCompletableInteractor(5, TimeUnit.SECONDS)
    private val phoneCallInteractor = PhoneConfirmationPoller(phone)

    override fun startPhoneCall() {
        view?.dialPhone(phoneToCall)
        callState = ConfirmUserByPhoneCallScreen.State.Loading
        view?.showState(callState, phoneToCall)
    }

    private fun completePhoneCall() {
        callState = ConfirmUserByPhoneCallScreen.State.Completed
        view?.showState(callState, phoneToCall)
        runWhenViewAttached(callTimeoutInteractor.toTask {
            when {
                AccessTokenStore.hasAccessToken() -> view?.onConfirmed()
                else -> {
                    AuthEventSender.sendSecondaryEvent()
                }
            }
        })
    }

    private fun confirmUserByPhone() {
        // Both sign-in outcomes lead to completePhoneCall; the token check after the delay decides
        // what follows.
        runWhenAlive(AuthManager.signInByPassword(phone, password).toTask({
            completePhoneCall()
        }, {
            completePhoneCall()
        }, key = AuthManager))
    }

    override fun onViewAttached() {
        view?.showState(callState, phoneToCall)
        runWhenViewAttached(phoneCallInteractor.toTask({
            callState = ConfirmUserByPhoneCallScreen.State.Error
            view?.showState(callState, phoneToCall)
        }, {
            confirmUserByPhone()
        }))
        super.onViewAttached()
    }
}
