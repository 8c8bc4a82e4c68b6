/*
 * Phone-call confirmation view: shows a state with the phone, confirms, and dials.
 */
package com.talnemex.v3.contract

interface ConfirmUserByPhoneCallContract {
    fun showState(state: ConfirmUserByPhoneCallScreen.State, phone: String)
    fun onConfirmed()
    fun dialPhone(phone: String)
}
