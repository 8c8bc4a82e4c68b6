package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** An audio show with its parts (episodes) and details. */
data class AudioshowDetailsDto(
    val id: String = "",
    val slug: String = "",
    val name: String = "",
    val altDescription: String? = null,
    val description: String? = null,
    val year: Int? = null,
    val images: List<ImageDto>? = null,
    val parts: List<PartDto> = emptyList(),
    val genres: List<ItemWithNameDto>? = null,
    val countries: List<ItemWithNameDto>? = null,
    val castMembers: List<CastMemberDto>? = null,
    val certificationRatings: List<CertificationRatingDto>? = null,
    val ratings: List<RatingDto>? = null,
    @SerializedName("external_catalog")
    val catalog: CatalogDto? = null
) : Serializable {

    /** One part of an audio show. */
    data class PartDto(
        val id: String = "",
        val slug: String = "",
        val name: String = "",
        val number: Int = 0,
        val durationSec: Int = 0,
        val images: List<ImageDto>? = null,
        val markers: List<String>? = null,
        val downloadable: Boolean? = null,
        @SerializedName("content_storage_time")
        val storageTime: Int? = null,
        @SerializedName("video_file")
        val streamInfo: StreamInfoDto? = null
    ) : Serializable
}
