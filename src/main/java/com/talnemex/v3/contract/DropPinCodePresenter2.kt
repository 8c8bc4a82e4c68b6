/*
 * Drop-PIN events: password entered, PIN entered, and the forgot-PIN click.
 */
package com.talnemex.v3.contract

interface DropPinCodePresenter2 {
    fun onPasswordEntered(password: String)
    fun onPinEntered(pin: String)
    fun onForgotPinCodeClick()
}
