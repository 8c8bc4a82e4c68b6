package com.talnemex.v3.dto

import java.io.Serializable

/** A team or player of a competition. */
data class CompetitorDto(
    val id: String = "",
    val title: String = "",
    val images: List<ImageDto>? = null
) : Serializable
