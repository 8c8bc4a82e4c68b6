package com.talnemex.v3.dto

import java.io.Serializable

/** A radio station in a list. */
data class RadioStationDto(
    val id: String = "",
    val name: String? = null,
    val number: String = "",
    val description: String? = null,
    val genres: List<ItemWithNameDto>? = null,
    val images: List<ImageDto>? = null
) : Serializable
