package com.talnemex.v3.presenter

import com.talnemex.app.AppConstants
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.SecurityContract
import com.talnemex.v3.contract.SecurityPresenterActions
import com.talnemex.v3.interactors.security.PinInteractor
import com.talnemex.v3.interactors.security.PinStateInteractor
import com.talnemex.v3.interactors.security.SecurityInteractor
import com.talnemex.v3.interactors.wrappers.OfflineAwareScreenInteractor
import com.talnemex.v3.items.ScreenState
import com.talnemex.v3.items.SecurityStatus
import app.navigation.PageRouter

class SecurityPresenter : MvpPresenter<SecurityContract>(),
    SecurityPresenterActions {

    private val pinCodeValidator = bindChildWithFinder(PinCodeValidatorPresenter()) {
        pinCodeView
    }

    private val parentalControlInteractor = SecurityInteractor()
    private val pinInteractor = PinInteractor()
    private val pinStateSource = OfflineAwareScreenInteractor(PinStateInteractor())
    /**
     * Null until the first status arrives. Every action below does nothing while it is null or has
     * no payload.
     */
    private var pinState: ScreenState<SecurityStatus>? = null

    private fun toggleParentalControl(enable: Boolean) {
        // Proceeds only when the loaded status flag equals `enable`. The interactor then runs with
        // the opposite value, behind PIN validation when needed.
        pinState?.payload?.takeIf { it.isParentalControlEnabled == enable }?.also {
            pinCodeValidator.interactWithPinValidationIfNeeded(
                parentalControlInteractor,
                !enable,
                {
                    // After success, the cached status is shown again.
                    pinState?.also { view?.showPinState(it) }
                },
                {
                }
            )
        }
    }

    override fun onParentalControlDisabled() = toggleParentalControl(false)

    override fun onDisablePin() {
        pinState?.payload?.takeIf { it.isFingerprintAvailable }?.also {
            runWhenViewAttached(pinInteractor.toTask())
        }
    }

    override fun onParentalControlEnabled() = toggleParentalControl(true)

    override fun onDropPinClicked() {
        // Dropping or changing the PIN is only offered while a PIN is enabled.
        pinState?.payload?.takeIf { it.isPinEnabled }?.also {
            PageRouter.showPage(AppConstants.DROP_PIN)
        }
    }

    override fun onChangePinClicked() {
        pinState?.payload?.takeIf { it.isPinEnabled }?.also {
            PageRouter.showPage(AppConstants.CHANGE_PIN)
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()

        // Shows the cached status at once on re-attach, before the source emits again.
        pinState?.also { view?.showPinState(it) }

        runWhenViewAttached(
            pinStateSource.toTask(
                onNext = {
                    pinState = it
                    view?.showPinState(it)
                }
            )
        )
    }

    override fun onCreatePinClicked() {
        // Creating a PIN is only allowed while none is enabled.
        pinState?.payload?.takeIf { !it.isPinEnabled }?.also {
            PageRouter.showPage(AppConstants.CREATE_PIN)
        }
    }

    override fun onEnableFingerprintClicked() {
        pinState?.payload?.takeIf { it.isFingerprintAvailable }?.also {
            PageRouter.showPage(AppConstants.ENABLE_FINGERPRINT)
        }
    }
}
