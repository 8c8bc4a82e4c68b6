package com.talnemex.v3.contract

/** The sign-in actions a sign-in screen asks its presenter for. */
interface SignInPresenterContract {
    fun signInMsisdn()
    fun signInVK()
    fun signInFB()
    fun signIn()
}
