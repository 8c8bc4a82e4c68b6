/*
 * Runs two-step PIN creation. onPinCodeSet stores the first entry and asks for confirmation, and
 * onPinEntered compares the second entry with it. A match submits the PIN through the interactor
 * and closes the view on success. A mismatch clears the stored PIN and restarts at the create step
 * with an error.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.CreatePinCodeActions
import com.talnemex.v3.contract.CreatePinCodeContract
import com.talnemex.v3.interactors.security.CreatePinInteractor

class CreatePinCodePresenter(isChangingPin: Boolean) : MvpPresenter<CreatePinCodeContract>(), CreatePinCodeActions {

    private var pinCode: String? = null
    private val pinCodeInteractor = CreatePinInteractor(isChangingPin)

    override fun onPinEntered(pin: String) {
        // While pinCode is null, no pin string can match, so the call falls into the reset branch.
        when (pinCode) {
            pin -> {
                view?.showLoading()
                runWhenViewAttached(pinCodeInteractor.toTask(pin, {
                    view?.showCreationError()
                }, {
                    view?.close()
                }))
            }
            else -> {
                pinCode = null
                view?.showCreatePin()
                view?.showCreationError()
            }
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        when (pinCode) {
            null -> view?.showCreatePin()
            else -> view?.showConfirmPin()
        }
    }

    override fun onPinCodeSet(pin: String) {
        pinCode = pin
        view?.showConfirmPin()
    }
}
