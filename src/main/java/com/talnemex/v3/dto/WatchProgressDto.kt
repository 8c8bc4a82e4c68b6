package com.talnemex.v3.dto

import java.io.Serializable

/** How far the user has watched a movie or episode. */
data class WatchProgressDto(
    val id: String = "",
    val percents: Int = 0,
    val completed: Boolean = false,
    val position: Int = 0,
    val updatedAt: String? = null,
    val resource: ResourceDto = ResourceDto()
) : Serializable
