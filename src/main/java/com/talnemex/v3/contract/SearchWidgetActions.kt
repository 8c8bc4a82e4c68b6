package com.talnemex.v3.contract

import com.talnemex.v3.items.SearchSuggestionItem
import com.talnemex.v3.navigation.Router

/** What the search widget reports to its presenter. */
interface SearchWidgetActions {
    fun onItemClicked(item: SearchSuggestionItem, router: Router)
    fun onQueryChanged(query: String)
    fun onSearchClosed()
    fun onSearchOpened()
    fun onSearchRequested(router: Router)
}
