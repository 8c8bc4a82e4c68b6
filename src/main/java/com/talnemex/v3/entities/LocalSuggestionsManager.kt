/*
 * Records search queries as recent suggestions and wipes that history when the user signs out or
 * when a search intent asks for it.
 */
package com.talnemex.v3.entities

import android.provider.SearchRecentSuggestions
import com.talnemex.app.TvApplication
import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.utils.IntentCallbackReceiver
import com.talnemex.v3.entities.utils.AuthStatus

object LocalSuggestionsManager {
    init {
        // Only a false auth value clears history; signing in leaves it.
        AuthStatus.observeAuthorized().subscribeBy { if (!it) clearHistory() }

        IntentCallbackReceiver({ intent ->
            if (intent.hasExtra("clearHist")) {
                clearHistory()
            }
        }).register("android.intent.action.SEARCH")
    }

    fun clearHistory() {
        // A new SearchRecentSuggestions is built on each call, so both methods must use the same
        // authority and mode to reach one history.
        val clearHistoryProvider =
            SearchRecentSuggestions(TvApplication.appContext, TvSuggestionProvider.authority, TvSuggestionProvider.suggestionsMode)
        clearHistoryProvider.clearHistory()
    }

    fun saveQuery(query: String) {
        val clearHistoryProvider =
            SearchRecentSuggestions(TvApplication.appContext, TvSuggestionProvider.authority, TvSuggestionProvider.suggestionsMode)
        clearHistoryProvider.saveRecentQuery(query, null)
    }
}
