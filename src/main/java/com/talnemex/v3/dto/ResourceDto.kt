package com.talnemex.v3.dto

import java.io.Serializable

/**
 * A reference to a content resource (movie, episode, series, season, channel ...) as accesses,
 * prices, purchases and progress carry it; the optional fields come when the resource is expanded.
 */
data class ResourceDto(
    val id: String = "",
    val type: String? = null,
    val slug: String = "",
    val name: String? = null,
    val number: Int? = null,
    val images: List<ImageDto>? = null,
    val genres: List<ItemWithNameDto>? = null,
    val series: ResourceDto? = null
) : Serializable
