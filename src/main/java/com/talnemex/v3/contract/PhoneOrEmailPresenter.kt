/*
 * Told when the call or resend countdown finishes, and when a change is confirmed.
 */
package com.talnemex.v3.contract

interface PhoneOrEmailPresenter {
    fun onCallCountdownFinished()
    fun onResendCountdownFinished()
    fun onChangeConfirmed()
}
