/*
 * Enable-fingerprint presenter, told when the user enters the PIN.
 */
package com.talnemex.v3.contract

interface EnableFingerprintPresenter2 {
    fun onPinEntered(pin: String)
}
