package com.talnemex.v3.contract

/**
 * Closes the screen of a PIN flow.
 */
interface ChangePinCodeInputView {
    fun close()
}
