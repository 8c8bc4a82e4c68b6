package com.talnemex.utils

import rx.Single

/** Source of the search widget's local suggestions (the user's earlier queries). */
interface SuggestionHelper {
    fun getLocalSuggestions(query: String): Single<List<Suggestion>>

    /** One suggested query. */
    data class Suggestion(val value: String?)
}
