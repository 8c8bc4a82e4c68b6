package com.talnemex.v3.dto

import java.io.Serializable

/** Where a match is played. */
data class StadiumDto(
    val id: String = "",
    val title: String? = null,
    val city: String? = null
) : Serializable
