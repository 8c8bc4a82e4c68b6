package com.talnemex.v3.dto

import java.io.Serializable

/** Whether a username is free, taken, or taken but not yet confirmed. */
data class UserAvailabilityDto(
    val available: Boolean = false,
    val confirmed: Boolean? = null,
    val usernameType: String? = null
) : Serializable
