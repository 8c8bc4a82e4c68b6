/*
 * Mirrors a change-password form into a presenter and renders the presenter's state back into it.
 * Each keystroke in either field is sent to the presenter, and the button starts the change. The
 * presenter answers through renderState, which refills the fields, errors and button and toggles
 * the loading and done views. The shared updating flag stops that refill from being echoed back as
 * new input.
 */
package com.talnemex.v3.view

import android.app.Activity
import android.view.View
import com.google.android.material.textfield.TextInputLayout
import com.talnemex.kotlin.extensions.view.onTextChanged
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.ChangePasswordContract
import com.talnemex.v3.contract.ChangePasswordContract2
import com.talnemex.v3.contract.ChangePasswordState
import com.talnemex.v3.utils.SmartLock
import com.talnemex.v3.view.password.PasswordFieldHelper

class ChangePasswordView(
    private val oldPassword: TextInputLayout,
    private val newPassword: TextInputLayout,
    private val changePasswordButton: View,
    private val loading: View,
    private val passwordChanged: View,
    private val activity: Activity
) : MvpView<ChangePasswordContract>(), ChangePasswordContract2 {
    // Set while the state is written into the fields, so those text changes are not sent back to the presenter
    private var updating = false

    init {
        oldPassword.editText?.inputType = PasswordFieldHelper.passwordInputType
        newPassword.editText?.inputType = PasswordFieldHelper.passwordInputType

        // Both listeners check updating, so text set inside renderState never reaches
        // setOldPassword or setNewPassword; only user typing does.
        oldPassword.editText?.onTextChanged {
            if (!updating) presenter?.setOldPassword(it.toString())
        }
        newPassword.editText?.onTextChanged {
            if (!updating) presenter?.setNewPassword(it.toString())
        }
        changePasswordButton.setOnClickListener {
            presenter?.changePassword()
        }
    }

    /**
     * The loading and password-changed views follow every state, but fields, errors and the button
     * change only for FormState and otherwise keep their last values.
     */
    override fun renderState(state: ChangePasswordState) {
        loading.setVisible(state is ChangePasswordState.LoadingState)
        passwordChanged.setVisible(state is ChangePasswordState.PasswordChangedState)
        if (state is ChangePasswordState.FormState) {
            updating = true
            oldPassword.editText?.apply {
                // setText runs only when the text differs, so the user's own keystroke, already
                // echoed by the presenter, leaves the cursor alone.
                if (text.toString() != state.oldPassword) {
                    setText(state.oldPassword)
                    // After replacing the text, the cursor goes to the end, for example position 5
                    // for a five-character password.
                    setSelection(state.oldPassword.length)
                }
            }
            oldPassword.error = state.oldPasswordError
            newPassword.editText?.apply {
                if (text.toString() != state.newPassword) {
                    setText(state.newPassword)
                    setSelection(state.newPassword.length)
                }
            }
            newPassword.error = state.newPasswordError
            updating = false

            // Focusability tracks enabled, so a disabled button also cannot take focus.
            changePasswordButton.isEnabled = state.changeEnabled
            changePasswordButton.isFocusable = state.changeEnabled
        }
    }

    override fun resolveSmartLock(resolvable: SmartLock.Resolvable) {
        resolvable.resolve(activity)
    }

    override fun closeScreen() {
        // Checking isFinishing keeps a repeated closeScreen from calling finish twice.
        if (!activity.isFinishing) activity.finish()
    }
}
