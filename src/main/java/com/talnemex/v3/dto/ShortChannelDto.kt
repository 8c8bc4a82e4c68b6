package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A channel in a list (channels, search, collections, a program event's channel). */
data class ShortChannelDto(
    val id: String = "",
    val slug: String = "",
    val name: String = "",
    val images: List<ImageDto>? = null,
    @SerializedName("live_preview")
    val preview: ImageDto? = null,
    val catchupAvailability: CatchupAvailabilityDto? = null,
    val markers: List<String>? = null,
    @SerializedName("position")
    val dvbPosition: Int? = null
) : Serializable
