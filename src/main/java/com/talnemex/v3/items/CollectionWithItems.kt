/*
 * Pairs a collection with its loaded items, with id and name copied from the collection.
 */
package com.talnemex.v3.items

data class CollectionWithItems(
    val collection: ShortCollectionItem,
    override val items: List<Any>,
    override val hasMoreItems: Boolean
) : SegmentItem {
    override val id: String = collection.id
    override val name: String = collection.name

}
