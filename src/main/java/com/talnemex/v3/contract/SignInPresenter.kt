/*
 * Declares a single call that requests a password.
 */
package com.talnemex.v3.contract

interface SignInPresenter {
    fun requestPassword()
}
