package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** An episode in a list (by ids), with its season number and a short series. */
data class EpisodeWithShortSeriesAndSeasonDto(
    val id: String = "",
    val slug: String = "",
    val name: String = "",
    val number: Int = 0,
    val markers: List<String>? = null,
    val images: List<ImageDto>? = null,
    val downloadable: Boolean? = null,
    @SerializedName("video_file")
    val streamInfo: StreamInfoDto? = null,
    @SerializedName("content_storage_time")
    val storageTime: Int? = null,
    val season: SeasonDto = SeasonDto(),
    val series: SeriesDetailsDto = SeriesDetailsDto()
) : Serializable
