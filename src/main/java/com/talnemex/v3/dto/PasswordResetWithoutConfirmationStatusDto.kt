package com.talnemex.v3.dto

import java.io.Serializable

/** Whether the user's password may be reset without a confirmation code. */
data class PasswordResetWithoutConfirmationStatusDto(
    val allowed: Boolean = false
) : Serializable
