package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** An audio show in a list. */
data class ShortAudioshowDto(
    val id: String = "",
    val slug: String = "",
    val name: String = "",
    @SerializedName("alt_description")
    val description: String? = null,
    val markers: List<String>? = null,
    val images: List<ImageDto>? = null,
    val genres: List<ItemWithNameDto>? = null,
    @SerializedName("external_catalog")
    val catalog: CatalogDto? = null
) : Serializable
