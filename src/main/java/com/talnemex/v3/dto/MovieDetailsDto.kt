package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A movie with its details, cast, trailer and video file. */
data class MovieDetailsDto(
    val id: String = "",
    val slug: String = "",
    val name: String = "",
    val description: String? = null,
    val releaseDate: String? = null,
    val durationSec: Int? = null,
    val markers: List<String>? = null,
    val images: List<ImageDto>? = null,
    val genres: List<ItemWithNameDto>? = null,
    val countries: List<ItemWithNameDto>? = null,
    val language: LanguageDto? = null,
    val castMembers: List<CastMemberDto>? = null,
    val certificationRatings: List<CertificationRatingDto>? = null,
    val ratings: List<RatingDto>? = null,
    val trailer: TrailerDto? = null,
    val studios: List<StudioDto> = emptyList(),
    @SerializedName("external_catalog")
    val catalog: CatalogDto? = null,
    @SerializedName("external_deeplink")
    val deeplink: String? = null,
    @SerializedName("video_file")
    val streamInfo: StreamInfoDto? = null,
    val distribution: String? = null,
    val downloadable: Boolean? = null,
    @SerializedName("content_storage_time")
    val storageTime: Int? = null,
    val platforms: List<String>? = null,
    val eulaRequired: Boolean? = null
) : Serializable
