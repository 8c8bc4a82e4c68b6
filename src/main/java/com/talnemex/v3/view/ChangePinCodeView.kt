/*
 * Drives a multi-step PIN change screen that switches between a password field and a PIN pad. The
 * presenter calls showInputStage, which stores the stage and shows the matching input with its
 * hint, error and optional forgot-PIN action. When input is complete, the PIN pad reports the PIN,
 * and the stored stage decides which presenter method receives it. A completed password goes to
 * onPasswordEntered. Loading and closing go through two helper objects built in the constructor.
 */
package com.talnemex.v3.view

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes
import com.talnemex.kotlin.extensions.view.hideKeyboard
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.kotlin.extensions.view.showKeyboard
import com.talnemex.mvp.MvpView
import com.talnemex.pininput.PinCodeLayout
import com.talnemex.v3.contract.ChangePinCode
import com.talnemex.v3.contract.ChangePinCode.InputStage
import com.talnemex.v3.contract.ChangePinCodeContract
import com.talnemex.v3.contract.ChangePinCodeContract2
import com.talnemex.v3.contract.ChangePinCodeInputView
import com.talnemex.v3.contract.ChangePinCodeLoadingView
import com.talnemex.v3.view.password.PasswordFieldHelper
import com.talnemex.smartphone.ResourceIds

class ChangePinCodeView(
    private val pinInputLayout: PinCodeLayout,
    private val passwordInputLayout: View,
    private val passwordErrorView: TextView,
    private val passwordInputView: EditText,
    passwordInputError: View?,
    activity: Activity,
    loadingLayout: View,
    passwordInputDescription: TextView
) : MvpView<ChangePinCodeContract>(), ChangePinCodeContract2.View, ChangePinCodeInputView,
    ChangePinCodeLoadingView {
    private val activityCloser = ActivityCloser(activity)
    private val loadingIndicator = ViewToggle(loadingLayout)

    /**
     * Stays null until the first showInputStage call. While it is null or PASSWORD, completed PINs
     * are dropped by the listener below.
     */
    private var currentStage: ChangePinCode.InputStage? = null

    init {
        // The password field, its error text and the optional submit view are wired together by
        // the helper, which reports only the finished password.
        PasswordFieldHelper.bind(
            password = passwordInputView,
            error = passwordErrorView,
            submit = passwordInputError,
            onPasswordInputCompleted = { presenter?.onPasswordEntered(it) }
        )

        // The same PIN pad serves three stages, so the stored stage picks the presenter call: a
        // PIN completed at NEW_PIN goes to onNewPinEntered.
        pinInputLayout.setOnInputCompletedListener {
            when (currentStage) {
                InputStage.OLD_PIN -> presenter?.onOldPinEntered(it)
                InputStage.NEW_PIN -> presenter?.onNewPinEntered(it)
                InputStage.NEW_PIN_CONFIRMATION -> presenter?.newPinConfirmationEntered(it)
                else -> Unit
            }
        }

        passwordInputDescription.text = resources.getString(ResourceIds.PASSWORD_INPUT_DESCRIPTION)
    }

    override fun showFingerprintLogo() {
        pinInputLayout.setFingerprintLogoVisible(true)
    }

    override fun hideFingerprintLogo() {
        pinInputLayout.setFingerprintLogoVisible(false)
    }

    /**
     * Switches to the password layout and opens the keyboard. A null or unmapped error hides the
     * error text and clears it.
     */
    private fun showPasswordError(error: ChangePinCode.Error?) {
        pinInputLayout.setVisible(false)
        passwordInputLayout.setVisible(true)
        passwordErrorView.setVisible(error != null)
        passwordErrorView.text = when (error) {
            ChangePinCode.Error.WRONG_DATA -> resources.getString(ResourceIds.WRONG_PASSWORD)
            ChangePinCode.Error.UNKNOWN_SERVER_ERROR -> resources.getString(ResourceIds.SERVER_ERROR_MESSAGE)
            else -> null
        }
        passwordInputView.showKeyboard()
    }

    /**
     * Hides the password keyboard and shows the PIN pad with its hint. It reads currentStage, so
     * showInputStage must set the stage before calling it.
     */
    private fun showPinInput(
        @StringRes inputHint: Int,
        error: ChangePinCode.Error? = null,
        showForgotPinButton: Boolean = false
    ) {
        passwordInputView.hideKeyboard()
        pinInputLayout.setVisible(true)
        passwordInputLayout.setVisible(false)
        pinInputLayout.setMessage(resources.getString(inputHint))

        // A server error shows the same message at every PIN stage. WRONG_DATA shows a message
        // only at OLD_PIN and NEW_PIN_CONFIRMATION, so at NEW_PIN it shows nothing. For example,
        // (NEW_PIN_CONFIRMATION, WRONG_DATA) shows PIN_CONFIRMATION_ERROR.
        when {
            error == ChangePinCode.Error.UNKNOWN_SERVER_ERROR -> {
                showPinErrorResource(ResourceIds.SERVER_ERROR_MESSAGE)
            }
            error == ChangePinCode.Error.WRONG_DATA -> {
                when (currentStage) {
                    InputStage.OLD_PIN -> showPinErrorResource(ResourceIds.WRONG_PIN)
                    InputStage.NEW_PIN_CONFIRMATION -> showPinErrorResource(ResourceIds.PIN_CONFIRMATION_ERROR)
                    else -> Unit
                }
            }
        }

        // The forgot-PIN action is offered only when requested, which showInputStage does just for
        // OLD_PIN. Other stages set a null listener to remove a handler left over from that stage.
        if (showForgotPinButton) {
            pinInputLayout.setOnForgotPinCodeButtonClickListener {
                presenter?.resetToPassword()
            }
        } else {
            pinInputLayout.setOnForgotPinCodeButtonClickListener(null)
        }
    }

    private fun showPinErrorResource(@StringRes errorMessageId: Int) {
        pinInputLayout.showError(resources.getString(errorMessageId))
    }

    override fun showErrorMessage(message: String) {
        pinInputLayout.showError(message)
    }

    /**
     * The stage is stored first, for the PIN listener and the error mapping, then the matching
     * layout is shown.
     */
    override fun showInputStage(stage: ChangePinCode.InputStage, error: ChangePinCode.Error?) {
        currentStage = stage
        when (stage) {
            InputStage.PASSWORD -> showPasswordError(error)
            InputStage.OLD_PIN -> showPinInput(ResourceIds.ENTER_OLD_PIN, error, true)
            InputStage.NEW_PIN -> showPinInput(ResourceIds.ENTER_NEW_PIN, error)
            InputStage.NEW_PIN_CONFIRMATION -> showPinInput(ResourceIds.CONFIRM_NEW_PIN, error)
        }
    }

    /**
     * Loading shows the primary view of the toggle, and hideLoading switches back to the secondary
     * one.
     */
    override fun showLoading() {
        loadingIndicator.showPrimary()
    }

    override fun hideLoading() {
        loadingIndicator.showSecondary()
    }

    override fun close() {
        activityCloser.close()
    }
}
