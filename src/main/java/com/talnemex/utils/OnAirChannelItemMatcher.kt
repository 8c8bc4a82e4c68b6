package com.talnemex.utils

import com.talnemex.v3.items.OnAirChannelItem

// Matches only when the generic field is exactly an OnAirChannelItem, not a subclass.
fun onAirChannelItemMatcher(getGenericField: (Any)-> Any?): (Any) -> Boolean = { item ->
    getGenericField(item)?.javaClass == OnAirChannelItem::class.java
}
