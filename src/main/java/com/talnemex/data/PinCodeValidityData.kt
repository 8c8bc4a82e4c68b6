package com.talnemex.data

/** Whether the PIN checked is the account's PIN. */
data class PinCodeValidityData(
    val valid: Boolean = false
)
