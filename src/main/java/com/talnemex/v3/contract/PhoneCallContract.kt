/*
 * Reset-by-call view: opens SMS, dials a phone, shows the call state.
 */
package com.talnemex.v3.contract

interface PhoneCallContract {
    fun openSms(phone: String)
    fun dialPhone(phone: String)
    fun showCallState(state: ResetPasswordConfirmByPhoneCallScreen.State, phone: String)
}
