/*
 * Code entry view: resend timer, resend toggle, code error by message id, proceeding.
 */
package com.talnemex.v3.contract

interface PhoneCodeContract {
    fun showResendTimer(timeout: Long)
    fun setResendEnabled(enabled: Boolean)
    fun showCodeError(messageId: Int)
    fun proceedWithCode(phoneOrEmail: String, code: String)
}
