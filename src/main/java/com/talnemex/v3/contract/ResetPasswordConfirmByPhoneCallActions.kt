/*
 * Declares a single callback, fired when a repeat call is requested.
 */
package com.talnemex.v3.contract

interface ResetPasswordConfirmByPhoneCallActions {
    fun onRepeatCall()
}
