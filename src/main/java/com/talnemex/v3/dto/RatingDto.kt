package com.talnemex.v3.dto

import java.io.Serializable

/** A rating from some source (e.g. a film site) as shown on details pages. */
data class RatingDto(
    val id: String? = null,
    val displayName: String? = null,
    val displayValue: Float = 0f,
    val source: String? = null
) : Serializable
