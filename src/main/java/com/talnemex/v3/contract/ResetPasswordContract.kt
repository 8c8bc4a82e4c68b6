/*
 * Declares view calls: open the phone screen for a number, and show an error by integer message
 * id.
 */
package com.talnemex.v3.contract

interface ResetPasswordContract {
    fun openPhoneScreen(phone: String)
    fun showError(messageId: Int)
}
