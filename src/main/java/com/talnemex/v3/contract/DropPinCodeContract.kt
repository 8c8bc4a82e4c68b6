/*
 * Drop-PIN view: switches between password and PIN input, and shows loading, the fingerprint logo,
 * and password, PIN or too-many-tries errors.
 */
package com.talnemex.v3.contract

interface DropPinCodeContract {
    fun showPasswordInput()
    fun showFingerprintLogo()
    fun showPinInput()
    fun showPinError(message: String)
    fun showTooManyTries()
    fun hideFingerprintLogo()
    fun showPasswordError()
    fun showWrongPinError()
    fun showLoading()
    fun close()
    fun hideLoading()
}
