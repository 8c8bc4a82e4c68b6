/*
 * Declares callbacks for each change of the password text and for submitting it.
 */
package com.talnemex.v3.contract

interface ResetPasswordPresenter {
    fun onSubmitPassword()
    fun onPasswordChanged(password: String)
}
