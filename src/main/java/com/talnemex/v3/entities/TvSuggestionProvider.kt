/*
 * Registers a recent-search suggestions provider whose authority is the app's package name and
 * which stores past queries.
 */
package com.talnemex.v3.entities

import android.content.SearchRecentSuggestionsProvider
import com.talnemex.app.TvApplication

class TvSuggestionProvider : SearchRecentSuggestionsProvider() {
    init {
        setupSuggestions(authority, suggestionsMode)
    }

    companion object {
        val authority: String by lazy {
            TvApplication.instance.packageName
        }
        val suggestionsMode = DATABASE_MODE_QUERIES
    }
}
