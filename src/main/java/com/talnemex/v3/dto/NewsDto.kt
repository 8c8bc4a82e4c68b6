package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A news article, optionally with a video. */
data class NewsDto(
    val id: String = "",
    val slug: String = "",
    val name: String = "",
    val body: String = "",
    val publishedAt: String? = null,
    val images: List<ImageDto>? = null,
    @SerializedName("video_file")
    val streamInfo: StreamInfoDto? = null,
    val platforms: List<String>? = null
) : Serializable
