package com.talnemex.v3.dto

import java.io.Serializable

/** A search suggestion: a text to search for. */
data class SearchSuggestionDto(
    val value: String? = null,
    val resourceType: String? = null
) : Serializable
