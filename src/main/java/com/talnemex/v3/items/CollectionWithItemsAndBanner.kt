/*
 * Holds a collection, its loaded items and a banner, with id and name copied from the collection.
 */
package com.talnemex.v3.items

data class CollectionWithItemsAndBanner(
    val collection: ShortCollectionItem,
    override val items: List<Any>,
    override val hasMoreItems: Boolean,
    val banner: CollectionBanner
) : SegmentItem {
    override val id: String = collection.id
    override val name: String = collection.name

}
