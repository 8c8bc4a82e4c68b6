/*
 * Bridges a presenter's PIN check to a PinInputDialog kept in the FragmentManager under a fixed
 * tag. The view holds no reference to the dialog. Each display call looks it up by tag again, so a
 * call made while no dialog is shown does nothing. The dialog's events (completed input, dismissal
 * and forgotten PIN) are passed to the presenter, but only while one is attached.
 */
package com.talnemex.v3.view

import androidx.fragment.app.FragmentManager
import com.talnemex.features.pinCode.PinInputDialog
import com.talnemex.mvp.MvpView
import com.talnemex.pininput.PinCodeLayout
import com.talnemex.smartphone.R
import com.talnemex.v3.contract.PinCodeValidatorContract
import com.talnemex.v3.contract.PinCodeValidatorPresenter

class PinCodeValidatorView(
        private val fragmentManager: FragmentManager
) : MvpView<PinCodeValidatorPresenter>(), PinCodeValidatorContract {

    private fun findPinCodeLayout(): PinCodeLayout? {
        // Yields null when no fragment is registered under TAG, which makes every caller below a
        // no-op in that case.
        val dialog = fragmentManager.findFragmentByTag(TAG) as PinInputDialog?
        return dialog?.layout
    }

    private fun cancelPinCodeInput() {
        presenter?.onPinValidationCancelled()
    }

    private fun submitPinCode(pin: String) {
        presenter?.onPinCodeEntered(pin)
    }

    override fun showWrongPinError() {
        findPinCodeLayout()?.showError(resources.getString(R.string.wrong_pin_code))
    }

    override fun showPinCodeInput() {
        val inputPinDialog = fragmentManager.findFragmentByTag(TAG) as PinInputDialog?
        if (inputPinDialog != null) {
            // Replace the callbacks so dismissing the old dialog does not reach the presenter
            inputPinDialog.onDismissListener = {}
            inputPinDialog.onInputCompletedListener = {}
            inputPinDialog.dismiss()
        }

        // Any dismissal of this new dialog counts as a cancellation for the presenter, while
        // completed input goes to submitPinCode.
        val pinInputDialog = PinInputDialog().apply {
            onDismissListener = { cancelPinCodeInput() }
            onInputCompletedListener = { submitPinCode(it) }
            onForgetPinCodeListener = { this@PinCodeValidatorView.presenter?.openChangePin() }
        }
        // Showing under TAG is what lets findPinCodeLayout, hidePinCodeInput and a later
        // showPinCodeInput find this dialog again.
        pinInputDialog.show(fragmentManager, TAG)
    }

    override fun hidePinCodeInput() {
        (fragmentManager.findFragmentByTag(TAG) as PinInputDialog?)?.dismiss()
    }

    override fun clearPinInput() {
        // Puts the layout into its loading state.
        findPinCodeLayout()?.showLoading()
    }

    override fun showFingerprintLogo() {
        findPinCodeLayout()?.setFingerprintLogoVisible(true)
    }

    override fun showError(error: String) {
        findPinCodeLayout()?.showError(error)
    }

    override fun hideFingerprintLogo() {
        findPinCodeLayout()?.setFingerprintLogoVisible(false)
    }

    override fun showVerificationError() {
        findPinCodeLayout()?.showError(resources.getString(R.string.pin_code_verification_error))
    }

    companion object {
        private const val TAG = "pinCodeValidatorDialog"
    }
}
