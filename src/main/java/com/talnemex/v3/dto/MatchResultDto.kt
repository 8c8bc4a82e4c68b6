package com.talnemex.v3.dto

import java.io.Serializable

/** The score of one competitor in a match. */
data class MatchResultDto(
    val competitor_id: String = "",
    val score: Int? = null
) : Serializable
