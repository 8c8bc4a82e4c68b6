package com.talnemex.v3.contract

/** The search widget, as its presenter sees it. */
interface SearchWidgetContract {
    fun setQuery(query: String)
    fun renderState(state: SearchWidgetState)
}
