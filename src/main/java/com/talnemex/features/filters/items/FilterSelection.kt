package com.talnemex.features.filters.items

import java.io.Serializable

/**
 * The filters of a collection with what is selected in each; toParams gives the query
 * parameters of the selection.
 */
data class FilterSelection(
    val title: String? = null,
    val filters: List<CollectionFilter> = emptyList()
) : Serializable {

    /** Replaces the filter with the same id. */
    fun withFilter(filter: CollectionFilter): FilterSelection =
        copy(filters = filters.map { if (it.id == filter.id) filter else it })

    fun cleared(): FilterSelection = copy(filters = filters.map {
        when (it) {
            is CollectionFilter.Quick -> it.copy(isSelected = false)
            is CollectionFilter.OptionsGroup -> it.copy(selectedOptions = emptySet())
            is CollectionFilter.Clean -> it
        }
    })

    /** Selected options of one group are joined with commas. */
    fun toParams(): Map<String, String> = filters.mapNotNull {
        when (it) {
            is CollectionFilter.Quick -> if (it.isSelected) it.key to it.value else null
            is CollectionFilter.OptionsGroup -> if (it.isSelected) it.key to it.selectedOptions.joinToString(",") { option -> option.id } else null
            is CollectionFilter.Clean -> null
        }
    }.toMap()
}
