package com.talnemex.v3.dto

import java.io.Serializable

/** An EPG event in a list (collections, search, a match's program event) with its channel. */
data class ShortEventDto(
    val id: String = "",
    val name: String = "",
    val startAt: String = "",
    val endAt: String = "",
    val images: List<ImageDto>? = null,
    val channel: ShortChannelDto = ShortChannelDto()
) : Serializable
