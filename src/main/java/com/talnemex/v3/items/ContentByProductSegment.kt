package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable
import java.io.Serializable

/**
 * The first channels, movies or series a product gives access to, and whether there are more.
 */
data class ContentByProductSegment(
    val product: NamedItem,
    val items: List<Any?>,
    val hasMore: Boolean,
    val type: Type,
    val totalCount: Int
) : Identifiable, Serializable {

    override val id: String
        get() = "${product.id}_$type"

    enum class Type {
        CHANNELS,
        MOVIES,
        SERIES
    }
}
