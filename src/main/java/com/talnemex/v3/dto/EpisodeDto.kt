package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** An episode inside a season of a series' details. */
data class EpisodeDto(
    val id: String = "",
    val slug: String = "",
    val name: String = "",
    val number: Int = 0,
    val description: String? = null,
    val durationSec: Int? = null,
    val images: List<ImageDto>? = null,
    val markers: List<String>? = null,
    val downloadable: Boolean? = null,
    val distribution: String? = null,
    @SerializedName("video_file")
    val streamInfo: StreamInfoDto? = null,
    @SerializedName("content_storage_time")
    val storageTimeInDays: Int? = null
) : Serializable
