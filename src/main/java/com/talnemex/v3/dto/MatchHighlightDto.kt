package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A highlight video of a match. */
data class MatchHighlightDto(
    val id: String = "",
    val slug: String? = null,
    val name: String? = null,
    val matchId: String? = null,
    val durationSec: Int? = null,
    val images: List<ImageDto>? = null,
    @SerializedName("video_file")
    val streamInfo: StreamInfoDto? = null
) : Serializable
