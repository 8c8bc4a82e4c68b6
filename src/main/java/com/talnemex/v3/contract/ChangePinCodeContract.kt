package com.talnemex.v3.contract

/**
 * The change-PIN screen's presenter side, as its view calls it.
 */
interface ChangePinCodeContract {
    fun onPasswordEntered(password: String)
    fun onOldPinEntered(pin: String)
    fun onNewPinEntered(pin: String)
    fun newPinConfirmationEntered(pin: String)
    fun resetToPassword()

    interface Presenter : ChangePinCodeContract
}
