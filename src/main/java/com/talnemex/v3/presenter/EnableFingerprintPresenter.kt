/*
 * Chains two tasks. The PIN is validated first, and only a valid PIN goes on to the save task.
 * Loading stays on between the two tasks and is cleared on any failure or on a wrong PIN.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.EnableFingerprintContract
import com.talnemex.v3.contract.EnableFingerprintPresenter2
import com.talnemex.v3.interactors.security.PinValidationInteractor
import com.talnemex.v3.interactors.security.SavePinByFingerprintInteractor

/** Checks the entered PIN and, when it is right, keeps it under fingerprint protection. */
class EnableFingerprintPresenter : MvpPresenter<EnableFingerprintContract>(), EnableFingerprintPresenter2 {
    private val pinValidationInteractor = PinValidationInteractor()
    private val savePinInteractor = SavePinByFingerprintInteractor()

    override fun onPinEntered(pin: String) {
        view?.showLoading()
        runWhenViewAttached(pinValidationInteractor.toTask(
            pin,
            onError = {
                view?.hideLoading()
                view?.showVerificationError()
            },
            onSuccess = { isValidPin ->
                if (isValidPin) {
                    // Loading stays visible; savePin hides it only on error, since success closes
                    // the screen.
                    savePin(pin)
                } else {
                    view?.hideLoading()
                    view?.showWrongPinError()
                }
            }
        ))
    }

    /**
     * Both failure paths show the same verification error, so the view does not show whether the
     * check or the save failed.
     */
    private fun savePin(pin: String) {
        runWhenViewAttached(savePinInteractor.toTask(
            pin,
            onError = {
                view?.hideLoading()
                view?.showVerificationError()
            },
            onComplete = { view?.close() }
        ))
    }
}
