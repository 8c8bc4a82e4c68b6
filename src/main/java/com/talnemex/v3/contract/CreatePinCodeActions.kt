/*
 * Create-PIN events: a PIN entered, and a PIN code set.
 */
package com.talnemex.v3.contract

interface CreatePinCodeActions {
    fun onPinEntered(pin: String)
    fun onPinCodeSet(pin: String)
}
