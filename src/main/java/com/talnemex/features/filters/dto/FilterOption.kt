package com.talnemex.features.filters.dto

import java.io.Serializable

/**
 * One value of a dropdown filter, e.g. a genre.
 */
data class FilterOption(
    val id: String = "",
    val name: String = ""
) : Serializable
