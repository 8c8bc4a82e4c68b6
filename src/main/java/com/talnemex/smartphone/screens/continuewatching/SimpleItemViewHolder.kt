/*
 * Binds an item by forwarding it unchanged to a wrapped ItemConsumer, while the ItemViewHolder
 * base receives the click callback.
 */
package com.talnemex.smartphone.screens.continuewatching

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.v3.viewholders.ItemConsumer

class SimpleItemViewHolder<T> (itemView: View, private val holder: ItemConsumer<T>, onItemClick: (T) -> Unit) : ItemViewHolder<T>(itemView, onItemClick) {

    override fun bindItem(item: T) {
        holder.accept(item)
    }
}
