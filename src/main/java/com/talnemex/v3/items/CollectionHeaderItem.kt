package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable

/**
 * The title row of a collection on a page, with a "more" button when it has more items.
 */
data class CollectionHeaderItem(
    val collection: ShortCollectionItem,
    val showMore: Boolean
) : Identifiable {
    override val id: String
        get() = "header_${collection.id}"
}
