/*
 * PIN check view: shows, hides or clears the PIN input, shows the fingerprint logo, and shows
 * wrong-PIN, verification or text errors.
 */
package com.talnemex.v3.contract

interface PinCodeValidatorContract {
    fun showWrongPinError()
    fun showPinCodeInput()
    fun hidePinCodeInput()
    fun clearPinInput()
    fun showFingerprintLogo()
    fun showError(error: String)
    fun hideFingerprintLogo()
    fun showVerificationError()
}
