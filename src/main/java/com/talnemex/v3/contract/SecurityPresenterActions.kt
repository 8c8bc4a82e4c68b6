/*
 * Declares security screen callbacks: parental control on and off, PIN create, change, drop and
 * disable, and fingerprint enabling.
 */
package com.talnemex.v3.contract

interface SecurityPresenterActions {
    fun onParentalControlDisabled()
    fun onDisablePin()
    fun onParentalControlEnabled()
    fun onDropPinClicked()
    fun onChangePinClicked()
    fun onCreatePinClicked()
    fun onEnableFingerprintClicked()
}
