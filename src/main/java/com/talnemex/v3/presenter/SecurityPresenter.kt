/*
 * Backs the security settings screen. It observes the security status through an offline-aware
 * wrapper, caches the latest ScreenState, and shows it on each attach and on each emission. Every
 * user action first checks the cached status content and does nothing while no state or content is
 * known. Parental control changes go through a child PIN validator, which runs the security
 * interactor. PIN and fingerprint pages open through PageRouter depending on whether a PIN is set
 * or fingerprint is available.
 */
package com.talnemex.v3.presenter

import com.talnemex.app.AppConstants
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.SecurityContract
import com.talnemex.v3.contract.SecurityPresenterActions
import com.talnemex.v3.interactors.security.ClearFingerprintPinInteractor
import com.talnemex.v3.interactors.security.ObserveSecurityStatusInteractor
import com.talnemex.v3.interactors.security.SecurityInteractor
import com.talnemex.v3.interactors.wrappers.OfflineAwareScreenInteractor
import com.talnemex.v3.items.ScreenState
import com.talnemex.v3.items.SecurityStatus
import app.navigation.PageRouter

class SecurityPresenter : MvpPresenter<SecurityContract>(),
    SecurityPresenterActions {

    /**
     * Bound as a child presenter; the finder lambda reads this same field.
     */
    private val pinCodeValidator = bindChildWithFinder(PinCodeValidatorPresenter()) {
        pinCodeValidator
    }

    private val parentalControlInteractor = SecurityInteractor()
    private val pinInteractor = ClearFingerprintPinInteractor()
    private val pinStateSource = OfflineAwareScreenInteractor(ObserveSecurityStatusInteractor())
    /**
     * Null until the first emission; every action handler returns early while it is null or has no
     * content.
     */
    private var pinState: ScreenState<SecurityStatus>? = null

    private fun toggleParentalControl(enable: Boolean) {
        // Runs only when parentalControlEnabled equals enable and passes !enable to the validator;
        // e.g. onParentalControlDisabled acts when the flag is false and passes true.
        pinState?.content?.takeIf { it.parentalControlEnabled == enable }?.also {
            pinCodeValidator.interactWithPinValidationIfNeeded(
                parentalControlInteractor,
                !enable,
                {
                    // On success the cached state is redrawn; the failure callback does nothing.
                    pinState?.also { view?.showState(it) }
                },
                {
                }
            )
        }
    }

    override fun onParentalControlDisabled() = toggleParentalControl(false)

    override fun onDisablePin() {
        // Clearing is run only when fingerprint is available, as a task with no callbacks.
        pinState?.content?.takeIf { it.fingerprintAvailable }?.also {
            runWhenViewAttached(pinInteractor.toTask())
        }
    }

    override fun onParentalControlEnabled() = toggleParentalControl(true)

    override fun onDropPinClicked() {
        // The drop and change pages open only when a PIN is already set, while the create page
        // opens only when none is.
        pinState?.content?.takeIf { it.pinEnabled }?.also {
            PageRouter.showPage(AppConstants.DROP_PIN)
        }
    }

    override fun onChangePinClicked() {
        pinState?.content?.takeIf { it.pinEnabled }?.also {
            PageRouter.showPage(AppConstants.CHANGE_PIN)
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()

        // The cached state is shown at once, so a reattached view has content before the first
        // emission arrives.
        pinState?.also { view?.showState(it) }

        runWhenViewAttached(
            pinStateSource.toTask(
                onNext = {
                    pinState = it
                    view?.showState(it)
                }
            )
        )
    }

    override fun onCreatePinClicked() {
        pinState?.content?.takeIf { !it.pinEnabled }?.also {
            PageRouter.showPage(AppConstants.CREATE_PIN)
        }
    }

    override fun onEnableFingerprintClicked() {
        // Opens the enable-fingerprint page only when fingerprint is available; otherwise the
        // click is ignored.
        pinState?.content?.takeIf { it.fingerprintAvailable }?.also {
            PageRouter.showPage(AppConstants.ENABLE_FINGERPRINT)
        }
    }
}
