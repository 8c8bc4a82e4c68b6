package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName
import com.talnemex.features.filters.dto.CollectionFiltersGroupDto
import java.io.Serializable

/** An API-defined page (main, navigation, content, web ...) with its blocks and subpages. */
data class PageDto(
    val id: String = "",
    val slug: String? = null,
    val name: String? = null,
    val type: String = "",
    val url: String? = null,
    val images: List<ImageDto>? = null,
    val blocks: List<BlockDto>? = null,
    val subpages: List<PageDto>? = null
) : Serializable {

    /** A block of a page: a collection, a set of collections, a built-in list or a filter group. */
    data class BlockDto(
        val id: String = "",
        val name: String? = null,
        val type: String = "",
        val collection: CollectionDto? = null,
        val collections: List<CollectionDto>? = null,
        @SerializedName("search_filters_group")
        val searchFilters: CollectionFiltersGroupDto? = null,
        val competitionId: String? = null,
        val stageId: String? = null
    ) : Serializable
}
