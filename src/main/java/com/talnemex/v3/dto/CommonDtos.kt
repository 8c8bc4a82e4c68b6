package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** One image of a resource as the API sends it; url_template expands {width}, {height} and {crop}. */
data class ImageDto(
    val type: String? = null,
    val urlTemplate: String? = null,
    val originalUrl: String? = null,
    val originalWidth: Int = 0,
    val originalHeight: Int = 0
) : Serializable

/** A period such as a catchup window or a rent duration: value in unit ("hours", "days" ...). */
data class PeriodDto(
    val value: Int = 0,
    val unit: String = ""
) : Serializable

/** Whether a channel offers catchup and for how long. */
data class CatchupAvailabilityDto(
    val available: Boolean = false,
    val period: PeriodDto? = null
) : Serializable

/** An age certification; tag is shown when mayBeInappropriate is set. */
data class CertificationRatingDto(
    val tag: String? = null,
    val mayBeInappropriate: Boolean? = null,
    val system: String? = null
) : Serializable

/** The external catalog a movie, series or audio show comes from. */
data class CatalogDto(
    val id: String? = null,
    val name: String? = null,
    val images: List<ImageDto>? = null,
    val platformsPackageId: String? = null
) : Serializable

/** A studio with its logo images. */
data class StudioDto(
    val id: String = "",
    val name: String? = null,
    val images: List<ImageDto>? = null
) : Serializable

/** The playable file or live stream of a resource: the DRMs, qualities and protocols it is offered in. */
data class StreamInfoDto(
    val drms: List<String>? = null,
    val qualities: List<String>? = null,
    val protocols: List<String>? = null,
    val durationSec: Int? = null
) : Serializable

/** A person in the cast of a program, movie, series or audio show. */
data class PersonDto(
    val id: String = "",
    val name: String? = null
) : Serializable

/** A trailer of a movie or series. */
data class TrailerDto(
    val id: String = "",
    val name: String? = null,
    val images: List<ImageDto>? = null,
    @SerializedName("video_file")
    val streamInfo: StreamInfoDto? = null
) : Serializable

/** A language of a movie or series. */
data class LanguageDto(
    val iso2: String? = null,
    val name: String? = null
) : Serializable

/** How long a downloaded copy may be kept, in days. */
data class ContentStorageTimeDto(
    val days: Int? = null
) : Serializable
