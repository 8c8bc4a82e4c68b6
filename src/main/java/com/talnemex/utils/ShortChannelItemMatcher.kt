package com.talnemex.utils

import com.talnemex.v3.items.ShortChannelItem

// Matches only when the generic field is exactly a ShortChannelItem, not a subclass.
fun shortChannelItemMatcher(getGenericField: (Any)-> Any?): (Any) -> Boolean = { item ->
    getGenericField(item)?.javaClass == ShortChannelItem::class.java
}
