package com.talnemex.difflist

import android.view.View

/**
 * Holder for items whose layout shows nothing item-specific (placeholders, dividers); binding
 * only stores the item, and a click hands it to [itemClick].
 */
open class DefaultViewHolder<T>(
    itemView: View,
    itemClick: ((item: T) -> Unit)? = null
) : ItemViewHolder<T>(itemView, itemClick) {

    override fun bindItem(item: T) {}
}
