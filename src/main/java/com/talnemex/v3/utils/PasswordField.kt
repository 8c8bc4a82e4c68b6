/*
 * Wraps a TextPresenter for a password input, checks it against the configured minimum length and
 * shows a required or length error through the presenter; losing focus with an invalid non-blank
 * value runs the same validation.
 */
package com.talnemex.v3.utils

import android.content.res.Resources
import com.talnemex.utils.AuthConfigManager
import com.talnemex.v3.presenter.TextPresenter
import com.talnemex.smartphone.PluralIds
import com.talnemex.smartphone.ResourceIds

class PasswordField(private val resources: Resources, onTextChanged: () -> Unit) {

    /**
     * Read once at construction, so this field keeps the minimum it started with.
     */
    private val minLength: Int = AuthConfigManager.authConfig.minPasswordLength
    private val passwordPresenter = TextPresenter { onTextChanged() }.also {
        it.setOnFocusChanged { isFocused ->
            if (!isFocused && !isPasswordValid(false)) {
                validate()
            }
        }
    }

    /**
     * Only ever sets an error and never clears one, so a password that is valid now leaves any
     * earlier error shown.
     */
    fun validate() {
        when {
            text.isBlank() -> passwordPresenter.setError(resources.getString(ResourceIds.passwordRequired))
            text.length < minLength -> showLengthError()
        }
    }

    private fun showLengthError() {
        val quantityString = resources.getQuantityString(
                PluralIds.minLengthCharacters,
                minLength,
                minLength
        )
        passwordPresenter.setError(resources.getString(
                ResourceIds.passwordLengthError,
                quantityString
        ))
    }

    /**
     * With required false a blank password counts as valid, so leaving an empty field shows no
     * error; with minLength 6, "abc" is invalid either way.
     */
    fun isPasswordValid(required: Boolean = true): Boolean = text.isBlank() && !required || !text.isBlank() && text.length >= minLength

    fun setText(value: String) = passwordPresenter.setText(value)

    val text: String get() = passwordPresenter.text

    val presenter: TextPresenter get() = passwordPresenter
}
