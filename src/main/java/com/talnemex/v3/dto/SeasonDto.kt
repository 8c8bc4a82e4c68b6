package com.talnemex.v3.dto

import java.io.Serializable

/** A season of a series with its episodes. */
data class SeasonDto(
    val id: String = "",
    val slug: String? = null,
    val number: Int = 0,
    val name: String? = null,
    val episodes: List<EpisodeDto> = emptyList()
) : Serializable
