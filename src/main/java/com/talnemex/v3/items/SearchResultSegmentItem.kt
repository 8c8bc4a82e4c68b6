/*
 * Builds a search-result segment from one loaded chunk of results of a single type. The query and
 * the optional date range are kept so that the full results can be requested again.
 */
package com.talnemex.v3.items

import app.items.chunks.ItemsChunk
import com.talnemex.app.TvApplication
import com.talnemex.difflist.Identifiable
import com.talnemex.app.R

/**
 * The first search results of one kind, with what is needed to open all of them.
 */
data class SearchResultSegmentItem(
    val type: Type,
    val query: String,
    val startDate: Long?,
    val endDate: Long?,
    override val items: List<Any>,
    val hasMore: Boolean
) : Identifiable, SegmentItem {

    /**
     * The id is the type's name, so two segments of the same type share an id.
     */
    override val id: String
        get() = type.name

    override val hasMoreItems: Boolean
        get() = hasMore

    /** The segment's title: the kind of content it lists. */
    override val name: String
        get() = TvApplication.instance.getString(
            when (type) {
                // The title is a string resource picked by type, and the exhaustive when needs a
                // branch for each new Type.
                Type.CHANNELS -> R.string.channels
                Type.EVENTS -> R.string.events
                Type.MOVIES -> R.string.movies
                Type.SERIES -> R.string.series
                Type.AUDIOSHOWS -> R.string.audio_shows
                Type.RADIO -> R.string.radio
            }
        )

    enum class Type {
        CHANNELS,
        EVENTS,
        MOVIES,
        SERIES,
        AUDIOSHOWS,
        RADIO
    }

    companion object {
        /**
         * Null items of the chunk are dropped, and hasMore is true exactly when the chunk carries
         * params for a next chunk.
         */
        fun create(
            chunk: ItemsChunk<*, *>,
            type: Type,
            query: String,
            startDate: Long? = null,
            endDate: Long? = null
        ) = SearchResultSegmentItem(type, query, startDate, endDate, chunk.items.filterNotNull(), chunk.nextChunkParams != null)
    }
}
