package com.talnemex.difflist

/**
 * The name some callers use for [ItemViewHolder].
 */
typealias ViewHolder<T> = ItemViewHolder<T>
