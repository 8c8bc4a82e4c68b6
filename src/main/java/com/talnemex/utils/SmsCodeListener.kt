package com.talnemex.utils

/** Receives the confirmation code read from an incoming SMS. */
fun interface SmsCodeListener {
    fun onCodeReceived(code: String)
}
