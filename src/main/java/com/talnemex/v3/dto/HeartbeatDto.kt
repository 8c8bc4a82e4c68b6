package com.talnemex.v3.dto

import java.io.Serializable

/** A URL the player calls every intervalSec seconds while playing. */
data class HeartbeatDto(
    val url: String? = null,
    val intervalSec: Long = 0
) : Serializable
