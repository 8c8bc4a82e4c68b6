/*
 * Pairs an item with a selection flag under the item's own id, so toggling selection shows up as a
 * content change.
 */
package com.talnemex.difflist

data class ItemWithSelection<T : Identifiable>(
    val item: T,
    val selected: Boolean
) : Identifiable {
    override val id = item.id
}
