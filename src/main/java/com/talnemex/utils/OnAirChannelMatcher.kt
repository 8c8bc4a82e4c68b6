package com.talnemex.utils

import com.talnemex.v3.items.OnAirChannelItem

// Matches items whose wrapped value is exactly an OnAirChannelItem.
class OnAirChannelMatcher<T : Any>(private val getGenericField: (T) -> Any?) : (T) -> Boolean {

    /**
     * Null values and subclasses of OnAirChannelItem are both rejected.
     */
    override fun invoke(item: T): Boolean = getGenericField(item)?.javaClass == OnAirChannelItem::class.java
}
