package com.talnemex.data

/** Whether a confirmation or reset code is valid. */
data class CodeValidity(
    val valid: Boolean = false
)
