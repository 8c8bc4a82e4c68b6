/*
 * Drives the "enter new password" step of a password reset. On setup it wires the field and the
 * Done button to the presenter, builds the hint from the configured minimum length and focuses the
 * field. The presenter then calls back to show errors or to move on to phone confirmation. A
 * separate confirmation dialog lets the user abandon the reset and return to sign-in.
 */
package com.talnemex.v3.view

import android.app.Activity
import android.view.inputmethod.EditorInfo
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.talnemex.kotlin.extensions.view.onTextChanged
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.utils.AuthConfigManager
import com.talnemex.v3.contract.ResetPasswordContract
import com.talnemex.v3.contract.ResetPasswordPresenter
import com.talnemex.v3.navigation.Router

class ResetPasswordEnterNewScreenView(
    private val passwordView: TextInputLayout,
    doneButton: Button,
    private val router: Router,
    private val activity: Activity
) : MvpView<ResetPasswordPresenter>(), ResetPasswordContract {
    init {
        doneButton.setOnClickListener { presenter?.onSubmitPassword() }
        val minLength = AuthConfigManager.authConfig.minPasswordLength
        // The minimum length picks both the plural form and the number, e.g. minLength 8 selects
        // the plural for 8 and inserts 8 into the hint format.
        passwordView.hint = resources.getString(R.string.reset_password_enter_new_password_format, resources.getQuantityString(R.plurals.characters, minLength, minLength))
        passwordView.editText?.apply {
            // Returning false leaves the Done action unconsumed, so the editor's default handling
            // still runs after the submit.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter?.onSubmitPassword()
                }
                false
            }
            onTextChanged {
                // Every edit sends the full current text, so the presenter always holds the latest
                // password.
                presenter?.onPasswordChanged(it.toString())
            }
        }
        passwordView.requestFocus()
    }

    override fun openPhoneScreen(phone: String) {
        router.showPasswordResetConfirmByDial(phone)
    }

    /**
     * Confirming goes to sign-in. The negative button has no listener, so it only closes the
     * dialog.
     */
    fun showConfirmDialog() {
        AlertDialog.Builder(activity)
            .setMessage(R.string.reset_password_cancel_confirmation_message)
            .setPositiveButton(R.string.pin_input_yes_button) { _, _ -> router.showSignIn() }
            .setNegativeButton(android.R.string.no, null)
            .show()
    }

    /**
     * The message comes from a string resource id and is shown as the field's error.
     */
    override fun showError(messageId: Int) {
        passwordView.error = resources.getString(messageId)
    }
}
