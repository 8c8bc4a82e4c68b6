package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A movie or series in a list: the fields the catalogue, search and collection calls ask for. */
data class ShortVodDto(
    val id: String = "",
    val slug: String = "",
    val name: String = "",
    val markers: List<String>? = null,
    val releaseDate: String? = null,
    @SerializedName("external_deeplink")
    val deeplink: String? = null,
    val images: List<ImageDto>? = null,
    val genres: List<ItemWithNameDto> = emptyList(),
    @SerializedName("external_catalog")
    val catalog: CatalogDto? = null,
    val studios: List<StudioDto> = emptyList(),
    /** "movie" or "series". */
    @SerializedName("object")
    val type: String? = null
) : Serializable {
    /** The app package of the external catalog that plays this item, if any. */
    val externalPackageId: String?
        get() = catalog?.platformsPackageId
}
