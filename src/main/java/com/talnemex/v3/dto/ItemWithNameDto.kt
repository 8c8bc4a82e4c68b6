package com.talnemex.v3.dto

import java.io.Serializable

/** A named catalogue entry: genre, country or language (languages carry iso2), used by filters too. */
data class ItemWithNameDto(
    val id: String = "",
    val name: String? = null,
    val iso2: String? = null
) : Serializable
