package com.talnemex.v3.items

/**
 * The account password that confirms dropping the PIN, and the PIN being dropped.
 */
data class DropPinCodeParams(
    val password: String,
    val pin: String
)
