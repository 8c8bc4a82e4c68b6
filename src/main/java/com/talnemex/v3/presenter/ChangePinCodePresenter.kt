/*
 * Walks the user through a PIN change as a chain of input stages: password or old PIN first, then
 * new PIN, then confirmation, after which a PinChange is sent to the change interactor. setStage
 * clears the value of the stage being entered and shows it. showInputInternal listens for
 * fingerprint results only on the OLD_PIN stage and cancels that listener on every other stage. A
 * fingerprint match is handled exactly like a typed old PIN. Server errors route back to the stage
 * whose input was rejected, and goBack steps backward, returning false when there is no earlier
 * stage.
 */
package com.talnemex.v3.presenter

import com.talnemex.api.ApiError
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toObservableTask
import com.talnemex.mvp.tasks.toTaskWithParams
import com.talnemex.v3.contract.ChangePinCode.Error
import com.talnemex.v3.contract.ChangePinCode.InputStage
import com.talnemex.v3.contract.ChangePinCodeContract
import com.talnemex.v3.contract.ChangePinCodeContract2
import com.talnemex.v3.interactors.security.ChangePinInteractor
import com.talnemex.v3.interactors.security.ObserveFingerprintInteractor
import com.talnemex.v3.items.PinChange
import com.talnemex.v3.utils.FingerprintManager

class ChangePinCodePresenter(private val needsPassword: Boolean) : MvpPresenter<ChangePinCodeContract2.View>(), ChangePinCodeContract.Presenter {
    private val changePinInteractor = ChangePinInteractor()
    private val fingerprintInteractor = ObserveFingerprintInteractor()
    /**
     * needsPassword picks the first stage here and is checked again when restarting after an
     * unknown error and in goBack.
     */
    private var stage: InputStage =
            if (needsPassword) InputStage.PASSWORD else InputStage.OLD_PIN

    private var oldPin: String? = null
    private var newPin: String? = null
    private var password: String? = null

    /**
     * The logo is hidden before each stage is shown, so it only reappears through the fingerprint
     * flow on OLD_PIN.
     */
    private fun showInputInternal(stage: InputStage, error: Error? = null) {
        view?.hideFingerprintLogo()
        view?.showInputStage(stage, error)
        if (stage == InputStage.OLD_PIN) {
            // Tied to the attached view; a Pin result goes through onOldPinEntered and advances to
            // NEW_PIN, and a null result is ignored.
            fingerprintInteractor.toObservableTask(
                    { view?.hideFingerprintLogo() },
                    { result ->
                        view?.hideFingerprintLogo()
                        when (result) {
                            is FingerprintManager.Result.Pin -> onOldPinEntered(result.code)
                            is FingerprintManager.Result.Error -> {
                                view?.showErrorMessage(result.message)
                            }
                            null -> {}
                        }
                    })
                    .let { runWhenViewAttached(it) }
        } else {
            // Stopping the listener off OLD_PIN keeps a late fingerprint match from overwriting
            // oldPin and jumping the flow back to NEW_PIN.
            cancelTask(fingerprintInteractor)
        }
    }

    /**
     * Only the value belonging to the target stage is cleared, so a revisited stage must be
     * entered again while earlier answers stay. NEW_PIN_CONFIRMATION has no stored value, so
     * nothing is cleared for it.
     */
    private fun setStage(stage: InputStage, error: Error? = null) {
        when (stage) {
            InputStage.PASSWORD -> password = null
            InputStage.OLD_PIN -> oldPin = null
            InputStage.NEW_PIN -> newPin = null
            else -> {
                // Do nothing
            }
        }
        this.stage = stage
        showInputInternal(stage, error)
    }

    override fun newPinConfirmationEntered(pin: String) {
        // Only a matching confirmation is sent; a mismatch keeps newPin and asks for the
        // confirmation again with WRONG_DATA.
        if (pin == newPin) {
            view?.showLoading()
            // oldPin or password may be null, depending on which first stage the user went
            // through.
            val pinPair = PinChange(oldPin, password, pin)
            changePinInteractor.toTaskWithParams(pinPair,
                    { throwable ->
                        view?.hideLoading()
                        // Server error ids send the user back to the stage whose input was
                        // rejected. Other errors restart at the first stage.
                        if (throwable is ApiError && throwable.hasErrorId("invalid_current_pin")) {
                            setStage(InputStage.OLD_PIN, Error.WRONG_DATA)
                        } else if (throwable is ApiError && throwable.hasErrorId("invalid_password")) {
                            setStage(InputStage.PASSWORD, Error.WRONG_DATA)
                        } else {
                            setStage(if (needsPassword) InputStage.PASSWORD else InputStage.OLD_PIN, Error.UNKNOWN_SERVER_ERROR)
                        }
                    },
                    { view?.close() })
                    .let { runWhenViewAttached(it) }
        } else {
            setStage(InputStage.NEW_PIN_CONFIRMATION, Error.WRONG_DATA)
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        showInputInternal(stage)
    }

    override fun onNewPinEntered(pin: String) {
        newPin = pin
        setStage(InputStage.NEW_PIN_CONFIRMATION)
    }

    override fun onOldPinEntered(pin: String) {
        oldPin = pin
        setStage(InputStage.NEW_PIN)
    }

    override fun onPasswordEntered(password: String) {
        this.password = password
        setStage(InputStage.NEW_PIN)
    }

    /**
     * Drops the old PIN so the change goes through the password instead; once a password is
     * entered, goBack from NEW_PIN returns to PASSWORD.
     */
    override fun resetToPassword() {
        oldPin = null
        setStage(InputStage.PASSWORD)
    }

    /**
     * Returns true when it moved to an earlier stage and false to leave back handling to the
     * caller. Example: needsPassword false, stage NEW_PIN and no password goes to OLD_PIN;
     * needsPassword true at PASSWORD returns false.
     */
    fun goBack(): Boolean {
        val newStage = when (stage) {
            InputStage.PASSWORD -> if (needsPassword) null else InputStage.OLD_PIN
            InputStage.NEW_PIN -> if (password != null) InputStage.PASSWORD else if (!needsPassword) InputStage.OLD_PIN else null
            InputStage.NEW_PIN_CONFIRMATION -> InputStage.NEW_PIN
            else -> null
        }

        newStage?.let { setStage(it) }

        return newStage != null
    }
}
