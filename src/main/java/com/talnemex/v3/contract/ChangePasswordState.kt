/*
 * The screen states form a closed set: a loading singleton, a changed singleton, and FormState
 * carrying both passwords, their nullable errors and the change flag.
 */
package com.talnemex.v3.contract

/**
 * What the change-password screen shows.
 */
sealed class ChangePasswordState {
    object LoadingState : ChangePasswordState()

    object PasswordChangedState : ChangePasswordState()

    data class FormState(
        val newPassword: String,
        val oldPassword: String,
        val changeEnabled: Boolean,
        val newPasswordError: String?,
        val oldPasswordError: String?
    ) : ChangePasswordState()
}
