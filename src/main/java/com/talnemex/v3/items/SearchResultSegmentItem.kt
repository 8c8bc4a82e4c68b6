package com.talnemex.v3.items

import app.items.chunks.ItemsChunk
import com.talnemex.difflist.Identifiable

/**
 * The first search results of one kind, with what is needed to open all of them.
 */
data class SearchResultSegmentItem(
    val type: Type,
    val query: String,
    val startDate: Long?,
    val endDate: Long?,
    val items: List<Any>,
    val hasMore: Boolean
) : Identifiable {

    override val id: String
        get() = type.name

    enum class Type {
        CHANNELS,
        EVENTS,
        MOVIES,
        SERIES,
        AUDIOSHOWS,
        RADIO
    }

    companion object {
        fun create(
            chunk: ItemsChunk<*, *>,
            type: Type,
            query: String,
            startDate: Long? = null,
            endDate: Long? = null
        ) = SearchResultSegmentItem(type, query, startDate, endDate, chunk.items.filterNotNull(), chunk.nextChunkParams != null)
    }
}
