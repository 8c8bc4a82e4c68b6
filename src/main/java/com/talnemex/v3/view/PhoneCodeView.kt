/*
 * Handles entry of a confirmation code during a password reset. The Next button and the keyboard
 * Next action both send the typed code to the presenter. The presenter answers with a resend
 * countdown, resend enabling, an error on the code field, or a move to the new-password step. The
 * description under the field is built once from the username type and the phone or email.
 */
package com.talnemex.v3.view

import android.app.Activity
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.StringIds
import com.talnemex.utils.UserAvailabilityHelper
import com.talnemex.utils.ViewUtils
import com.talnemex.v3.contract.PhoneCodeContract
import com.talnemex.v3.contract.PhoneCodePresenter
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.navigation.Router

class PhoneCodeView(
    private val codeView: TextInputLayout,
    private val codeDescription: TextView,
    private val resendButton: Button,
    private val nextButton: Button,
    private val router: Router,
    private val activity: Activity,
    private val phoneOrEmail: String,
    private val usernameType: UserAvailabilityItem.Type
) : MvpView<PhoneCodePresenter>(), PhoneCodeContract {

    init {
        nextButton.setOnClickListener { submitCode() }
        ViewUtils.clearTopMargin(codeView, true)
        // Returning false lets the keyboard still run its default Next handling after the code is
        // submitted.
        codeView.editText?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                submitCode()
            }
            false
        }
        codeDescription.text = UserAvailabilityHelper.getUsernameHint(usernameType, phoneOrEmail)

        resendButton.setOnClickListener {
            presenter?.resendCode()
        }
    }

    private fun submitCode() {
        presenter?.onCodeEntered(codeView.editText?.text.toString())
    }

    /**
     * The remaining timeout is formatted into the resend button label, in whatever unit the
     * presenter passes.
     */
    override fun showResendTimer(timeout: Long) {
        resendButton.text = resources.getString(StringIds.resend_code_timer, timeout)
    }

    override fun setResendEnabled(enabled: Boolean) {
        // The label always returns to the plain resend text, replacing any countdown, whether
        // enabled is true or false.
        resendButton.isEnabled = enabled
        resendButton.text = resources.getString(StringIds.resend_code)
    }

    override fun showCodeError(messageId: Int) {
        // messageId is a string resource id. The error stays on the field until it is replaced.
        codeView.error = resources.getString(messageId)
    }

    override fun proceedWithCode(phoneOrEmail: String, code: String) {
        router.showPasswordResetEnterNew(phoneOrEmail, code)
    }
}
