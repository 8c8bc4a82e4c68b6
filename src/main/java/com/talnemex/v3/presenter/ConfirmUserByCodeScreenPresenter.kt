/*
 * Drives a code-confirmation screen through two child presenters, one for code input and one for
 * the resend timer. The confirm button and the confirm click both require the input to be unlocked
 * and hold exactly four characters. A valid code goes to the confirmation interactor; on success
 * the stored password is used to sign in, after which the main page opens or a secondary auth
 * event is sent. Resending the code restarts the sixty-second timer, and the timer's start and
 * finish toggle the resend control.
 */
package com.talnemex.v3.presenter

import com.talnemex.smartphone.ResourceIds
import com.talnemex.api.AccessTokenStore
import com.talnemex.api.ApiError
import com.talnemex.features.auth.AuthManager
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.utils.AuthEventSender
import com.talnemex.v3.contract.ConfirmUserByCodeActions
import com.talnemex.v3.contract.ConfirmUserByCodeContract
import com.talnemex.v3.interactors.auth.ConfirmUserInteractor
import com.talnemex.v3.interactors.auth.ResendConfirmationInteractor
import com.talnemex.v3.interactors.pages.MainPageInteractor

class ConfirmUserByCodeScreenPresenter(
    private val phoneOrEmail: String,
    private val password: String,
    startTimer: Boolean,
    resendOnStart: Boolean
) : MvpPresenter<ConfirmUserByCodeContract>(), ConfirmUserByCodeActions {

    private val pageInteractor = MainPageInteractor()
    private val resendCodeInteractor = ResendConfirmationInteractor()
    private val confirmUserInteractor = ConfirmUserInteractor()

    /**
     * Whenever the code presenter invokes this callback, the confirm button is re-evaluated, so
     * the button follows the input.
     */
    private val codePresenter: CodePresenter = bindChildWithFinder(
        CodePresenter { updateConfirmButton() }, ConfirmUserByCodeContract::getCodeInputView
    )

    private val resendCodeTimerPresenter: ResendCodeTimerPresenter = bindChildWithFinder(
        ResendCodeTimerPresenter(object : ResendCodeTimerPresenter.Listener {
            override fun onTimerFinished() {
                view?.enableResend()
            }

            override fun onTimerStarted() {
                view?.disableResend()
            }
        }), ConfirmUserByCodeContract::getResendTimerView
    )

    init {
        // Either flag starts the 60 000 ms countdown, so resendOnStart alone still yields a
        // running timer.
        if (startTimer || resendOnStart) {
            resendCodeTimerPresenter.startTimer(60_000)
        }
        if (resendOnStart) {
            // The resend request goes through withViewOrQueue instead of being called directly
            // from the constructor.
            withViewOrQueue { onResendCode() }
        }
    }

    override fun onConfirmClick() {
        // For example, "123" or a locked input shows codeRequiredError and sends no request.
        when (!codePresenter.isLocked && codePresenter.text.length == 4) {
            true -> {
                val code = codePresenter.text
                val params = ConfirmUserInteractor.Params(phoneOrEmail, code)
                // Only an ApiError with the invalid_confirmation_code id becomes a wrong-code
                // message; other failures show nothing here.
                runWhenViewAttached(confirmUserInteractor.toTask(params, { error ->
                    if (error is ApiError && error.hasErrorId("invalid_confirmation_code")) {
                        codePresenter.showError(ResourceIds.wrongCodeError)
                    }
                }, {
                    confirmUserAndLogin()
                }))
            }
            else -> {
                codePresenter.showError(ResourceIds.codeRequiredError)
            }
        }
    }

    override fun onLoginRequired() {
        AuthEventSender.sendSecondaryEvent()
    }

    override fun onViewAttached() {
        super.onViewAttached()
        view?.showPhoneOrEmail(phoneOrEmail)
        // Resend availability is re-derived from the timer on each attach, because the listener's
        // view calls do nothing while no view is attached.
        when (!resendCodeTimerPresenter.isRunning) {
            true -> {
                view?.enableResend()
            }
            else -> {
                view?.disableResend()
            }
        }
        updateConfirmButton()
    }

    override fun onResendCode() {
        val phone = phoneOrEmail
        runWhenViewAttached(resendCodeInteractor.toTask(phone, {
            view?.showResendError()
        }, {
            // 60 * 1000 ms equals the 60 000 used in init; restart is called after the duration is
            // set.
            resendCodeTimerPresenter.startTimer(60 * 1000)
            resendCodeTimerPresenter.restart()
        }))
    }

    fun dismissScreen() {
        view?.close()
    }

    private fun loadPageAfterLogin() {
        when {
            !AccessTokenStore.hasAccessToken() -> AuthEventSender.sendSecondaryEvent()
            else -> runWhenViewAttached(pageInteractor.toTask {
                view?.openPage(it)
            })
        }
    }

    // Signs in whether or not the sign-in fails; the page is loaded only when a token is available.
    private fun confirmUserAndLogin() {
        runWhenAlive(AuthManager.signInByPassword(phoneOrEmail, password).toTask({
            loadPageAfterLogin()
        }, {
            loadPageAfterLogin()
        }, key = AuthManager))
    }

    private fun updateConfirmButton() {
        when (!codePresenter.isLocked && codePresenter.text.length == 4) {
            true -> view?.enableConfirm()
            else -> view?.disableConfirm()
        }
    }

    companion object
}
