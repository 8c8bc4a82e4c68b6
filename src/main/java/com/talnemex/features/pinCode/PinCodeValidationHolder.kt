/*
 * Shows, updates and closes a pin-entry dialog from a nullable State: null closes the dialog,
 * while a non-null state opens it if needed and pushes its status onto the dialog's layout. Events
 * from the dialog go back to the State's submit, dismiss and goToChangePin callbacks. The dialog
 * is not held in a field but looked up by tag through the FragmentManager each time.
 */
package com.talnemex.features.pinCode

import android.content.res.Resources
import androidx.fragment.app.FragmentManager
import app.common.res.R
import com.talnemex.features.pinCode.PinCodeValidationHelper.PinStatus
import com.talnemex.features.pinCode.PinCodeValidationHelper.State
import com.talnemex.pininput.PinCodeLayout

class PinCodeValidationHolder(
    private val fragmentManager: FragmentManager,
    private val resources: Resources
) {
    /**
     * Last state given to setState. The event handlers below read it when an event fires, so
     * replacing it sends later dialog events to the new callbacks.
     */
    private var callbacks: State? = null

    fun setState(callbacks: State?) {
        this.callbacks = callbacks
        if (callbacks == null) {
            findDialog()?.dismiss()
        } else {
            // Right after show() the view does not exist yet, so findLayout() returns null and the
            // calls below do nothing. The dialog's onViewReadyListener (rerenderState) applies
            // this state once the layout is created.
            if (findDialog() == null) {
                showPinCodeInput()
            }
            findLayout()?.setFingerprintLogoVisible(callbacks.fingerprintAvailable)
            when (callbacks.status) {
                PinStatus.Validating -> findLayout()?.showLoading()
                PinStatus.Invalid -> findLayout()?.showError(resources.getString(R.string.wrong_pin_code))
                PinStatus.Failed -> findLayout()?.showError(resources.getString(R.string.pin_code_verification_error))
                is PinStatus.FingerprintReadingError -> findLayout()?.showError((callbacks.status as PinStatus.FingerprintReadingError).message)
                // Ready clears any loading indicator left by Validating and refreshes the layout.
                PinStatus.Ready -> {
                    findLayout()?.hideLoading()
                    findLayout()?.refresh()
                }
            }
        }
    }

    private fun findDialog(): PinInputDialog? {
        return fragmentManager
            .findFragmentByTag(DIALOG_TAG)
            .let { it as? PinInputDialog }
    }

    private fun findLayout(): PinCodeLayout? = findDialog()?.layout

    private fun onForgetPinCode() {
        callbacks?.goToChangePin?.invoke()
    }

    private fun onFragmentDismissed() {
        callbacks?.dismiss?.invoke()
    }

    private fun onInputCompleted(pinCode: String) {
        callbacks?.submit?.invoke(pinCode)
    }

    /**
     * Called by the dialog from onCreateView, so whatever state is current reaches the newly built
     * layout.
     */
    private fun rerenderState() {
        setState(callbacks)
    }

    private fun showPinCodeInput() {
        // Detach the listeners of a previous dialog before dismissing it
        fragmentManager.findFragmentByTag(DIALOG_TAG)?.let {
            it as PinInputDialog
            it.onDismissListener = {}
            it.onInputCompletedListener = {}
            // Without the detach above, this dismiss would call onFragmentDismissed and report a
            // dismissal to the current callbacks.
            it.dismiss()
        }
        PinInputDialog()
            .apply {
                onDismissListener = ::onFragmentDismissed
                onInputCompletedListener = ::onInputCompleted
                onForgetPinCodeListener = ::onForgetPinCode
                onViewReadyListener = ::rerenderState
            }
            .show(fragmentManager, DIALOG_TAG)
    }

    companion object {
        /**
         * One tag is used for lookup, replacement and show, so each FragmentManager holds at most
         * one dialog from this class under it.
         */
        private const val DIALOG_TAG = "pinCodeValidatorDialog"
    }
}
