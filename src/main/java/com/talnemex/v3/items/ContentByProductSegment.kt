package com.talnemex.v3.items

import com.talnemex.app.TvApplication
import com.talnemex.difflist.Identifiable
import com.talnemex.app.R
import java.io.Serializable

/**
 * The first channels, movies or series a product gives access to, and whether there are more.
 */
data class ContentByProductSegment(
    val product: NamedItem,
    override val items: List<Any>,
    val hasMore: Boolean,
    val type: Type,
    val totalCount: Int
) : Identifiable, SegmentItem, Serializable {

    override val hasMoreItems: Boolean
        get() = hasMore

    /** The segment's title: the kind of content it lists. */
    override val name: String
        get() = TvApplication.instance.getString(
            when (type) {
                Type.CHANNELS -> R.string.channels
                Type.MOVIES -> R.string.movies
                Type.SERIES -> R.string.series
            }
        )

    override val id: String
        get() = "${product.id}_$type"

    enum class Type {
        CHANNELS,
        MOVIES,
        SERIES
    }
}
