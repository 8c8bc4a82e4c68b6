package com.talnemex.v3.items

import java.io.Serializable

/**
 * The genres, languages and countries a list can be filtered by.
 */
data class FilterOptions(
    val genres: List<FilterOptionItem> = emptyList(),
    val languages: List<FilterOptionItem> = emptyList(),
    val countries: List<FilterOptionItem> = emptyList()
) : Serializable
