/*
 * Configures a password EditText with a shared input type, a hint, a minimum-length gate on an
 * optional submit view, and completion callbacks. bind sets the submit state for text already
 * present, and the watcher keeps it in step with later edits. Each call to bind adds another text
 * watcher and replaces the editor-action and click listeners.
 */
package com.talnemex.v3.view.password

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.talnemex.app.TvApplication
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.utils.AuthConfigManager
import com.talnemex.v3.items.AuthConfigItem
import com.talnemex.smartphone.BoolIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.PluralIds as Single

object PasswordFieldHelper {
    /**
     * Computed once, when the object is first used. The IMPLICIT form with the resource flag on
     * gets a numeric password; every other case gets a text password, and both suppress
     * suggestions.
     */
    val passwordInputType = TvApplication.instance.resources.let { resources ->
        if (AuthConfigManager.authConfig.loginFormType == AuthConfigItem.LoginFormType.IMPLICIT && resources.getBoolean(BoolIds.implicit_password_with_numbers)) {
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        } else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    }

    fun bind(password: EditText, error: TextView, submit: View?, onPasswordInputCompleted: (String) -> Unit, isLogin: Boolean = true) {
        val resources = TvApplication.instance.resources
        val minLength = AuthConfigManager.authConfig.minPasswordLength
        // Set before the watcher exists so prefilled text counts: with minLength 6, a
        // five-character field starts disabled and a six-character one enabled.
        submit?.isEnabled = (password.text?.length ?: 0) >= minLength
        password.addTextChangedListener(PasswordTextWatcher(error, submit, password, minLength))
        if (isLogin) {
            // minLength is passed both as the plural quantity and as its format argument.
            password.hint = resources.getString(ResourceIds.password_hint_min_length, resources.getQuantityString(Single.symbols_count, minLength, minLength))
        } else {
            password.setHint(ResourceIds.password_hint)
        }
        password.inputType = passwordInputType
        password.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_NEXT).also { completed ->
                if (completed) password.text?.let { onPasswordInputCompleted(it.toString()) }
            }
        }
        submit?.setOnClickListener {
            password.text?.let { onPasswordInputCompleted(it.toString()) }
        }
    }

    private class PasswordTextWatcher(
            private val error: TextView,
            private val submit: View?,
            private val password: EditText,
            private val minLength: Int
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Any edit hides the error before the submit state is recomputed.
            error.setVisible(false)
            submit?.isEnabled = (password.text?.length ?: 0) >= minLength
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // do nothing
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // do nothing
        }
    }
}
