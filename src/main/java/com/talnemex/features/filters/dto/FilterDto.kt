package com.talnemex.features.filters.dto

import java.io.Serializable

/**
 * A search filter of a collection as the API sends it; the "object" field tells the kind
 * (see ApiUtils): a quick on/off filter or a dropdown of options. key is the query parameter.
 */
sealed class FilterDto : Serializable {
    abstract val id: String
    abstract val name: String
    abstract val key: String

    data class Quick(
        override val id: String = "",
        override val name: String = "",
        override val key: String = "",
        val value: String = ""
    ) : FilterDto()

    data class Group(
        override val id: String = "",
        override val name: String = "",
        override val key: String = "",
        val options: List<FilterOption> = emptyList(),
        val multiSelect: Boolean = false
    ) : FilterDto()
}
