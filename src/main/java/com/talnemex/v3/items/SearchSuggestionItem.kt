/*
 * Holds one search suggestion row. Its sealed Info marks the row as a placeholder, a separator, or
 * a top match carrying its own id, type, logo and summary.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable

data class SearchSuggestionItem(
    override val id: String,
    val title: String,
    val highlighted: String,
    val info: Info
) : Identifiable {
    sealed class Info {
        object Placeholder : Info()

        object Separator : Info()

        data class TopMatch(
            val id: String,
            val type: ContentType,
            val logo: Image?,
            val summary: String?
        ) : Info()
    }
}
