/*
 * Declares sign-in screen callbacks for the continue click and the forgot-password click.
 */
package com.talnemex.v3.contract

interface SignInActions {
    fun onContinueClicked()
    fun onForgotPasswordClicked()
}
