package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName
import com.talnemex.features.filters.dto.CollectionFiltersGroupDto
import java.io.Serializable

/** A content collection; type tells which items it holds, e.g. "movies_collection". */
data class CollectionDto(
    val id: String = "",
    val slug: String = "",
    val name: String = "",
    val type: String? = null,
    val updateIntervalSec: Int? = null,
    @SerializedName("search_filters_group")
    val searchFilters: CollectionFiltersGroupDto? = null
) : Serializable
