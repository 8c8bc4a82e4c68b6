package com.talnemex.features.filters.dto

import java.io.Serializable

/**
 * The search filters offered for a collection.
 */
data class CollectionFiltersGroupDto(
    val title: String? = null,
    val filters: List<FilterDto> = emptyList()
) : Serializable
