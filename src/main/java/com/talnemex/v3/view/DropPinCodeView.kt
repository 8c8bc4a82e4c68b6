/*
 * Drives a screen that switches between a PIN entry layout and a password entry field, and
 * forwards PIN, password and forgot-PIN events to the attached presenter. The constructor wires
 * all listeners and initial texts, after which the presenter only calls the show and hide methods
 * to render state. showPinInput and showPasswordInput toggle the two layouts as a pair, so exactly
 * one of them is visible after either call. Loading state and closing the screen are delegated to
 * helpers built from the loading layout and the activity.
 */
package com.talnemex.v3.view

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.talnemex.smartphone.ResourceIds
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.kotlin.extensions.view.showKeyboard
import com.talnemex.mvp.MvpView
import com.talnemex.pininput.PinCodeLayout
import com.talnemex.v3.contract.ChangePinCodeInputView
import com.talnemex.v3.contract.ChangePinCodeLoadingView
import com.talnemex.v3.contract.DropPinCodeContract
import com.talnemex.v3.contract.DropPinCodePresenter2
import com.talnemex.v3.view.password.PasswordFieldHelper

class DropPinCodeView(
    private val pinInputLayout: PinCodeLayout,
    private val passwordInputLayout: View,
    private val passwordErrorView: TextView,
    private val passwordInputView: EditText,
    activity: Activity,
    loadingLayout: View,
    view: View?,
    passwordInputDescription: TextView
) : MvpView<DropPinCodePresenter2>(), DropPinCodeContract, ChangePinCodeInputView,
    ChangePinCodeLoadingView {
    private val activityNavigator = ActivityCloser(activity)
    private val loadingStateController = ViewToggle(loadingLayout)

    init {
        // Every event callback goes through presenter?., so input arriving while no presenter is
        // attached is silently dropped.
        PasswordFieldHelper.bind(
            passwordInputView,
            passwordErrorView,
            view,
            { presenter?.onPasswordEntered(it) },
            false
        )
        pinInputLayout.setOnForgotPinCodeButtonClickListener { presenter?.onForgotPinCodeClick() }
        pinInputLayout.setOnInputCompletedListener { presenter?.onPinEntered(it) }
        pinInputLayout.setMessage(resources.getString(ResourceIds.enter_pin_code))
        passwordInputDescription.text = resources.getString(ResourceIds.password_input_description)
    }

    /**
     * The PIN layout is hidden and the password layout shown before the keyboard is requested, so
     * the keyboard opens for a field that is already visible.
     */
    override fun showPasswordInput() {
        pinInputLayout.setVisible(false)
        passwordInputLayout.setVisible(true)
        passwordInputView.showKeyboard()
    }

    override fun showFingerprintLogo() = pinInputLayout.setFingerprintLogoVisible(true)

    override fun showPinInput() {
        pinInputLayout.setVisible(true)
        passwordInputLayout.setVisible(false)
    }

    override fun showPinError(message: String) = pinInputLayout.showError(message)

    /**
     * The same message goes to both the PIN layout and the password error view, so the user sees
     * it whichever input is currently visible.
     */
    override fun showTooManyTries() {
        val errorMessage = resources.getString(ResourceIds.too_many_tries)
        pinInputLayout.showError(errorMessage)
        passwordErrorView.text = errorMessage
        passwordErrorView.setVisible(true)
    }

    override fun hideFingerprintLogo() = pinInputLayout.setFingerprintLogoVisible(false)

    override fun showPasswordError() {
        passwordErrorView.text = resources.getString(ResourceIds.password_error)
        passwordErrorView.setVisible(true)
    }

    override fun showWrongPinError() =
        pinInputLayout.showError(resources.getString(ResourceIds.wrong_pin_code))

    /**
     * showLoading maps to showPrimary and hideLoading to showSecondary on the same toggle, so
     * these two calls switch one loading layout between its two states.
     */
    override fun showLoading() = loadingStateController.showPrimary()

    override fun close() = activityNavigator.close()

    override fun hideLoading() = loadingStateController.showSecondary()
}
