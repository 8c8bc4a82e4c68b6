/*
 * Runs a two-step PIN creation on a PinCodeLayout. The confirming flag decides where a completed
 * entry goes: to onPinCodeSet in the create step, or to onPinEntered in the confirm step. The
 * presenter switches steps through showConfirmPin and showCreatePin, and each of these also
 * updates the prompt.
 */
package com.talnemex.v3.view

import android.app.Activity
import app.core.ui.R
import com.talnemex.mvp.MvpView
import com.talnemex.pininput.PinCodeLayout
import com.talnemex.v3.contract.CreatePinCodeCallback
import com.talnemex.v3.contract.CreatePinCodeContract

class CreatePinCodeView(
    private val activity: Activity,
    private val pinCodeLayout: PinCodeLayout
) : MvpView<CreatePinCodeCallback>(),
    CreatePinCodeContract {

    /**
     * This starts as false, so the first completed entry is treated as the new PIN.
     */
    private var confirming = false

    init {
        pinCodeLayout.setOnInputCompletedListener {
            if (confirming) {
                presenter?.onPinEntered(it)
            } else {
                presenter?.onPinCodeSet(it)
            }
        }
    }

    override fun showCreationError() {
        pinCodeLayout.showError(resources.getString(R.string.pin_creation_error))
    }

    override fun showConfirmPin() {
        confirming = true
        pinCodeLayout.setMessage(resources.getString(R.string.confirm_pin_code))
    }

    override fun showLoading() {
        pinCodeLayout.showLoading()
    }

    override fun showCreatePin() {
        confirming = false
        pinCodeLayout.setMessage(resources.getString(R.string.create_pin_code))
    }

    override fun close() {
        // finish is skipped when the activity is already finishing, so repeated close calls have
        // no extra effect.
        activity.takeIf { !it.isFinishing }?.finish()
    }
}
