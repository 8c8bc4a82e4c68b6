/*
 * Extends AuthPresenterContract with a callback for when the countdown finishes.
 */
package com.talnemex.v3.contract

interface TypedAuthPresenterContract : AuthPresenterContract {
    fun onCountdownFinished()
}
