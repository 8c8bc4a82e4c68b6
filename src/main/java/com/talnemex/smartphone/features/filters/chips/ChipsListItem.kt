/*
 * Builds the single list entry that holds the filter chips. It keeps the order of the filters and
 * puts a clean chip first whenever any filter is selected.
 */
package com.talnemex.smartphone.features.filters.chips

import com.talnemex.difflist.Identifiable
import com.talnemex.features.filters.items.CollectionFilter
import com.talnemex.features.filters.items.FilterSelection
import com.talnemex.smartphone.R

/**
 * Item for list that shows collection filters as chips
 */
data class ChipsListItem(val chips: List<ChipItem>) : Identifiable {
    /**
     * The id is fixed, so diffing treats each new instance as the same row with changed content.
     */
    override val id = "ChipsListId"

    companion object {
        /**
         * Returns null if there are no filters
         */
        fun fromFilters(filtersState: FilterSelection): ChipsListItem? {
            if (filtersState.filters.isEmpty()) return null

            // Example: filters [A selected, B] give the chips [Clean, A, B]. With nothing
            // selected, the result is only [A, B].
            val cleanItem = filtersState.filters.firstOrNull { it.isSelected }?.let { CollectionFilter.Clean }
            return listOfNotNull(cleanItem)
                .plus(filtersState.filters)
                .map {
                    // OptionsGroup and Clean chips get an icon; every other filter gets null and
                    // shows no icon.
                    ChipItem(
                            id = it.id,
                            name = it.name,
                            iconRes = when (it) {
                                is CollectionFilter.OptionsGroup -> R.drawable.options
                                is CollectionFilter.Clean -> R.drawable.clean
                                else -> null
                            },
                            isSelected = it.isSelected
                    )
                }
                .let(::ChipsListItem)
        }
    }
}
