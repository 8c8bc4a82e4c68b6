/*
 * Drives PIN removal in two modes tracked by passwordInput. In PIN mode a PIN comes from the
 * keypad or from a fingerprint result; password mode follows a forgot-PIN click. Each submit sends
 * one DropPinCodeParams with only one of pin or password set. Success closes the view. Errors are
 * shown by API error id, or else by the current mode.
 */
package com.talnemex.v3.presenter

import com.talnemex.api.ApiError
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toObservableTask
import com.talnemex.mvp.tasks.toTaskWithParams
import com.talnemex.v3.contract.DropPinCodeContract
import com.talnemex.v3.contract.DropPinCodePresenter2
import com.talnemex.v3.interactors.security.DropPinCodeInteractor
import com.talnemex.v3.interactors.security.ObserveFingerprintInteractor
import com.talnemex.v3.items.DropPinCodeParams
import com.talnemex.v3.utils.FingerprintManager

/**
 * Drops the PIN after the current PIN (typed or from the fingerprint) or, after "forgot PIN", the
 * account password is confirmed by the server (DELETE of the security PIN).
 */
class DropPinCodePresenter : MvpPresenter<DropPinCodeContract>(), DropPinCodePresenter2 {
    private val dropPinCodeInteractor = DropPinCodeInteractor()
    private val fingerprintInteractor = ObserveFingerprintInteractor()
    /**
     * Read in onViewAttached, so a reattached view reopens the mode it left in.
     */
    private var passwordInput = false

    override fun onViewAttached() {
        super.onViewAttached()
        if (passwordInput) showPasswordInput() else showPinInput()
    }

    private fun showPinInput() {
        passwordInput = false
        view?.showPinInput()
        view?.hideFingerprintLogo()
        // A fingerprint Pin result takes the same path as a typed PIN and Error shows its message;
        // other results are ignored. The first callback hides the logo.
        fingerprintInteractor.toObservableTask(
                { view?.hideFingerprintLogo() },
                { result ->
                    when (result) {
                        is FingerprintManager.Result.Pin -> onPinEntered(result.code)
                        is FingerprintManager.Result.Error -> view?.showPinError(result.message)
                        else -> {}
                    }
                })
                .let { runWhenViewAttached(it) }
        // The logo is shown only after the listening task has been scheduled.
        view?.showFingerprintLogo()
    }

    private fun showPasswordInput() {
        passwordInput = true
        // Stops fingerprint listening so that a later fingerprint result cannot submit a PIN while
        // the password is shown.
        cancelTask(fingerprintInteractor)
        view?.hideFingerprintLogo()
        view?.showPasswordInput()
    }

    override fun onPinEntered(pin: String) = dropPin(DropPinCodeParams(password = null, pin = pin))

    override fun onPasswordEntered(password: String) = dropPin(DropPinCodeParams(password = password, pin = null))

    override fun onForgotPinCodeClick() = showPasswordInput()

    private fun dropPin(params: DropPinCodeParams) {
        view?.showLoading()
        dropPinCodeInteractor.toTaskWithParams(params,
                { throwable ->
                    view?.hideLoading()
                    // Known API error ids decide the message first, whatever the current mode is.
                    when {
                        throwable is ApiError && throwable.hasErrorId("invalid_current_pin") -> view?.showWrongPinError()
                        throwable is ApiError && throwable.hasErrorId("invalid_password") -> view?.showPasswordError()
                        // Any other error falls back to the mode: during password input it shows
                        // the password error, else the wrong-PIN error.
                        passwordInput -> view?.showPasswordError()
                        else -> view?.showWrongPinError()
                    }
                },
                { view?.close() })
                .let { runWhenViewAttached(it) }
    }

    /** Back from the password input returns to the PIN input; otherwise the activity handles it. */
    fun onBackPressed(): Boolean {
        // Returns false in PIN mode so the caller handles back itself.
        if (!passwordInput) return false
        showPinInput()
        return true
    }
}
