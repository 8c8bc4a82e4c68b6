/*
 * Declares sign-up user actions: phone code request, EULA and terms steps, availability and
 * confirmation answers, closing, continuing without auth, and retry.
 */
package com.talnemex.v3.contract

interface SignUpPresenterContract {
    fun requestPhoneCode()
    fun continueToEula()
    fun close()
    fun acceptEula()
    fun openTermsOfUse()
    fun onAvailabilityConfirmed()
    fun onAvailabilityDeclined()
    fun onConfirmed()
    fun onContinueWithoutAuth()
    fun onRetry()
}
