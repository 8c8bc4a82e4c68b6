package com.talnemex.v3.dto

import java.io.Serializable

/** A favourite of the user. */
data class FavoriteDto(
    val id: String = "",
    val createdAt: String? = null,
    val resource: ResourceDto = ResourceDto()
) : Serializable
