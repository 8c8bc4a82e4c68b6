package com.talnemex.v3.items

import java.io.Serializable

/**
 * The chosen genre, country and language filters of a list, as ids; empty means no filter.
 */
data class ContentFilters(
    val genresIds: Set<String> = emptySet(),
    val countriesIds: Set<String> = emptySet(),
    val languagesIds: Set<String> = emptySet()
) : Serializable {
    val genres: Set<String>
        get() = genresIds

    val countries: Set<String>
        get() = countriesIds

    val languages: Set<String>
        get() = languagesIds
}
