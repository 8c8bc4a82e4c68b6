package com.talnemex.v3.dto

import java.io.Serializable

/** Whether a registered user has confirmed their phone or e-mail. */
data class UserConfirmationStatusDto(
    val confirmed: Boolean = false,
    val confirmationType: String? = null
) : Serializable
