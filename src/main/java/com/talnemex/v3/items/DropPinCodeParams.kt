package com.talnemex.v3.items

/**
 * What confirms dropping the PIN: the PIN itself, or else the account password; the other is null.
 */
data class DropPinCodeParams(
    val password: String?,
    val pin: String?
)
