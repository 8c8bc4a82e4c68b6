/*
 * Filter types, which choice dialog is showing, and the filter screen's state.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.items.FilterOptions

/**
 * Types and state of the genre/language/country filter.
 */
object Filter {
    enum class FilterType {
        GENRE,
        LANGUAGE,
        COUNTRY
    }

    /**
     * Repeats each FilterType and adds NOT_SHOWN, naming which choice dialog is open, if any.
     */
    enum class ChoiceDialogStatus {
        NOT_SHOWN,
        GENRE,
        LANGUAGE,
        COUNTRY
    }

    /**
     * Holds the available options, filters and draftFilters side by side, with the dialog status.
     */
    data class State(
        val options: FilterOptions,
        val filters: ContentFilters,
        val draftFilters: ContentFilters,
        val choiceDialogStatus: ChoiceDialogStatus
    )
}
