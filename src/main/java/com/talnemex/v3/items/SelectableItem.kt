/*
 * Marks an identifiable item as selected or not, keeping the item's id.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable

data class SelectableItem<T : Identifiable>(
    val item: T,
    val selected: Boolean
) : Identifiable {
    override val id = item.id
}
