/*
 * New-card payment events: a reset, and web form messages that may be null.
 */
package com.talnemex.v3.contract

interface NewCardPaymentCallbacks {
    fun onReset()
    fun onWebFormMessage(event: String?)
}
