package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A channel with its details: description, live stream, distribution and certifications. */
data class ChannelDetailsDto(
    val id: String = "",
    val slug: String = "",
    val name: String = "",
    val descriptionHtml: String? = null,
    val images: List<ImageDto>? = null,
    @SerializedName("live_preview")
    val preview: ImageDto? = null,
    val catchupAvailability: CatchupAvailabilityDto? = null,
    @SerializedName("position")
    val dvbPosition: Int? = null,
    @SerializedName("live_stream")
    val streamInfo: StreamInfoDto? = null,
    val distribution: String? = null,
    val certificationRatings: List<CertificationRatingDto>? = null,
    val platforms: List<String>? = null,
    val eulaRequired: Boolean? = null
) : Serializable
