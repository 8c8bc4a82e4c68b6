package com.talnemex.v3.contract

import com.talnemex.v3.items.SearchSuggestionItem

/** What the search widget shows: nothing, or the suggestions for the current query. */
sealed class SearchWidgetState {
    object Hidden : SearchWidgetState()

    data class Search(val items: List<SearchSuggestionItem>) : SearchWidgetState()
}
