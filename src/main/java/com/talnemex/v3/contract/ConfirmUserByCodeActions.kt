/*
 * Confirm-by-code screen actions: confirm, login required, and resend code.
 */
package com.talnemex.v3.contract

interface ConfirmUserByCodeActions {
    fun onConfirmClick()
    fun onLoginRequired()
    fun onResendCode()
}
