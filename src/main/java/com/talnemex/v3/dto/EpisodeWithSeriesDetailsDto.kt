package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** An episode with the full details of its series (seasons and their episodes). */
data class EpisodeWithSeriesDetailsDto(
    val id: String = "",
    val series: SeriesDetailsDto = SeriesDetailsDto(),
    @SerializedName("content_storage_time")
    val storageTime: Int? = null
) : Serializable
