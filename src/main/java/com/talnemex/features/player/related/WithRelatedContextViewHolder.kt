/*
 * Adapts an existing view holder to WithRelatedContextItem lists: binding, recycling and clicked
 * views are delegated to the nested holder, which only ever sees the unwrapped item. Click
 * callbacks are typed for the wrapper and go to the base holder.
 */
package com.talnemex.features.player.related

import android.view.View
import com.talnemex.difflist.ItemClickListener
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.v3.items.HasContentIdentity

class WithRelatedContextViewHolder<T : HasContentIdentity>(
    itemView: View,
    private val nestedViewHolder: ItemViewHolder<T>,
    private val callbacks: ItemClickListener<in WithRelatedContextItem<T>>?
) : ItemViewHolder<WithRelatedContextItem<T>>(itemView, callbacks) {

    override fun getClickedViews() = nestedViewHolder.getClickedViews()

    override fun onRecycled() {
        super.onRecycled()
        // Runs after the base cleanup, so the nested holder is released last.
        nestedViewHolder.onRecycled()
    }

    override fun bindItem(item: WithRelatedContextItem<T>) {
        nestedViewHolder.bind(item.item)
    }
}
