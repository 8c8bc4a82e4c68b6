/*
 * Declares callbacks for an entered confirmation code and for a request to resend it.
 */
package com.talnemex.v3.contract

interface ResetPasswordConfirmByCodePresenter {
    fun onCodeEntered(code: String)
    fun resendCode()
}
