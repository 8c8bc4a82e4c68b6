/*
 * PIN check presenter: validation cancelled, change PIN requested, or code entered.
 */
package com.talnemex.v3.contract

interface PinCodeValidatorPresenter2 {
    fun onPinValidationCancelled()
    fun openChangePin()
    fun onPinCodeEntered(code: String)
}
