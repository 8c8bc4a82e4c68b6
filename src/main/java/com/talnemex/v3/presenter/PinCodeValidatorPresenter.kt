/*
 * Gates actions behind a PIN check that the user passes by typing the PIN or by a fingerprint scan
 * that yields the PIN. validatePin stores a pair of callbacks in pendingCallbacks, shows the PIN
 * input and starts fingerprint listening. A code from either source goes through onPinCodeEntered;
 * a valid one runs onValidPin, clears the pending state and stops the fingerprint task, while
 * onPinValidationCancelled runs the cancel callback instead. interactWithPinValidationIfNeeded
 * runs a use case, and if its result is flagged, asks for the PIN and reruns it with the flag set.
 * onViewAttached restores the input's visibility from pendingCallbacks, so an open request
 * survives re-attaching the view.
 */
package com.talnemex.v3.presenter

import android.os.Bundle
import app.navigation.PageRouter
import com.talnemex.app.AppConstants
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.v3.contract.ContentContract
import com.talnemex.v3.contract.PinCodeValidatorPresenter2
import com.talnemex.v3.entities.PinCodeManager
import com.talnemex.v3.interactors.security.ObserveFingerprintInteractor
import com.talnemex.v3.interactors.security.PinValidationInteractor
import com.talnemex.v3.items.FlaggedValue
import com.talnemex.v3.items.ValueWithFlag
import com.talnemex.v3.utils.FingerprintManager

class PinCodeValidatorPresenter : MvpPresenter<ContentContract>(), PinCodeValidatorPresenter2 {
    /**
     * Non-null only while a PIN request awaits an answer; the valid and cancel paths both reset
     * it, so each callback pair fires at most once.
     */
    private var pendingCallbacks: ValidationCallbacks? = null

    private val pinCodeInteractor = PinValidationInteractor()
    private val fingerprintInteractor = ObserveFingerprintInteractor()

    /**
     * Reached only after the interactor confirms the code; fingerprint listening stops because no
     * request is pending any more.
     */
    private fun onValidPinAccepted() {
        pendingCallbacks?.onValidPin?.invoke()
        pendingCallbacks = null
        view?.hidePinCodeInput()
        cancelTask(fingerprintInteractor)
    }

    private fun startListeningFingerprintScanner() {
        // Nothing to do without a pending request or an attached view; onViewAttached calls this
        // again, so listening resumes after re-attachment.
        if (pendingCallbacks == null || !isViewAttached()) return

        view?.showFingerprintLogo()

        runWhenViewAttached(
            fingerprintInteractor.toTask(
                onError = {
                    view?.showFingerprintLogo()
                },
                onNext = { fingerprintResult ->
                    view?.hideFingerprintLogo()
                    if (fingerprintResult is FingerprintManager.Result.Pin) {
                        // A scan result carries a PIN, which is verified exactly like a typed one.
                        onPinCodeEntered(fingerprintResult.code)
                    } else if (fingerprintResult is FingerprintManager.Result.Error) {
                        view?.showError(fingerprintResult.message)
                    }
                }
            )
        )
    }

    /**
     * Runs the interactor; if it reports that a PIN is required, asks for the PIN
     * and repeats the request with the flag set.
     */
    fun <Params, Result> interactWithPinValidationIfNeeded(
        interactor: SingleUseCase<FlaggedValue<Result>, in ValueWithFlag<Params>>,
        params: Params,
        doOnErrorOrCancel: () -> Unit = { },
        doOnSuccess: (Result) -> Unit = { }
    ) {
        // The first run omits the true flag; a flagged result means the use case needs a confirmed
        // PIN before giving a value.
        runWhenViewAttached(interactor.toTask(
            ValueWithFlag(params),
            onError = { doOnErrorOrCancel.invoke() },
            onSuccess = { result ->
                val value = result.value
                if (result.flag) {
                    // Cancelling the PIN prompt lands in doOnErrorOrCancel; a valid PIN reruns the
                    // same params with the flag set to true.
                    validatePin(doOnErrorOrCancel) {
                        runWhenViewAttached(interactor.toTask(
                            ValueWithFlag(params, true),
                            onError = { doOnErrorOrCancel.invoke() },
                            onSuccess = { retried ->
                                val value = retried.value
                                if (value == null) {
                                    doOnErrorOrCancel.invoke()
                                } else {
                                    doOnSuccess(value)
                                }
                            }
                        ))
                    }
                } else {
                    // Unflagged result: the value is used directly, with null again counted as
                    // failure.
                    if (value == null) {
                        doOnErrorOrCancel.invoke()
                    } else {
                        doOnSuccess(value)
                    }
                }
            }
        ))
    }

    fun validatePin(onValidationCanceled: () -> Unit, onValidPin: () -> Unit) {
        // Overwrites any earlier pending callbacks without invoking them.
        pendingCallbacks = ValidationCallbacks(
                onValidationCanceled = onValidationCanceled,
                onValidPin = onValidPin
        )
        view?.showPinCodeInput()
        startListeningFingerprintScanner()
    }

    fun validatePinIfRequiredForSecurity(
        onValidationCanceled: () -> Unit = { },
        onValidPin: () -> Unit
    ) {
        // If no PIN is required, onValidPin runs at once, no input is shown and
        // onValidationCanceled is never called.
        runWhenViewAttached(PinCodeManager.isPinRequired().toTask(onSuccess = { isPinRequired ->
            if (isPinRequired) {
                validatePin(onValidationCanceled, onValidPin)
            } else {
                onValidPin()
            }
        }))
    }

    override fun onPinValidationCancelled() {
        // The pending request is dropped, so a later valid PIN cannot trigger the old onValidPin.
        pendingCallbacks?.onValidationCanceled?.invoke()
        pendingCallbacks = null
        cancelTask(fingerprintInteractor)
    }

    override fun openChangePin() {
        val bundle = Bundle().apply { putBoolean("start_with_password", true) }
        PageRouter.showPage(AppConstants.CHANGE_PIN, bundle = bundle)
    }

    override fun onViewAttached() {
        super.onViewAttached()

        if (pendingCallbacks != null) {
            view?.showPinCodeInput()
        } else {
            view?.hidePinCodeInput()
        }

        view?.showFingerprintLogo()

        startListeningFingerprintScanner()
    }

    override fun onPinCodeEntered(code: String) {
        // Cleared before verification, so the field is empty whether the code proves right or
        // wrong.
        view?.clearPinInput()
        runWhenViewAttached(pinCodeInteractor.toTask(
            code,
            onError = { view?.showVerificationError() },
            onSuccess = { isValidPin ->
                if (isValidPin) {
                    onValidPinAccepted()
                } else {
                    view?.showWrongPinError()
                }
            }
        ))
    }

    private class ValidationCallbacks(
            val onValidationCanceled: () -> Unit,
            val onValidPin: () -> Unit
    )
}
