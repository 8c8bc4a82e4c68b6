package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A series with its seasons (down to the episodes) and details. */
data class SeriesDetailsDto(
    val id: String = "",
    val slug: String = "",
    val name: String = "",
    val description: String? = null,
    val releaseDate: String? = null,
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
    val seasons: List<SeasonDto> = emptyList(),
    /** Whether episodes are labelled with their season ("S1 E2") rather than only their number. */
    @SerializedName("has_season")
    val showSeasonHeaders: Boolean = false,
    @SerializedName("content_storage_time")
    val storageTime: Int? = null
) : Serializable
