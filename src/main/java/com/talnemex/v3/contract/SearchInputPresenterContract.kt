/*
 * Declares callbacks for query changes, where the query may be null, and for focus changes.
 */
package com.talnemex.v3.contract

interface SearchInputPresenterContract {
    fun onQueryChanged(query: String?)
    fun onFocusChanged(hasFocus: Boolean)
}
