package com.talnemex.utils

import com.talnemex.v3.items.ShortChannelItem

// Matches items whose wrapped value is exactly a ShortChannelItem.
class ShortChannelMatcher<T : Any>(private val getGenericField: (T) -> Any?) : (T) -> Boolean {

    /**
     * A null value and a subclass instance both give false here.
     */
    override fun invoke(item: T): Boolean = getGenericField(item)?.javaClass == ShortChannelItem::class.java
}
