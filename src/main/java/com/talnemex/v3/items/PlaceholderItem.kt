package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable

/**
 * An empty row shown while a list is loading; all placeholders are equal.
 */
class PlaceholderItem : Identifiable {
    override val id: String
        get() = "placeholder"

    override fun equals(other: Any?): Boolean = other is PlaceholderItem

    override fun hashCode(): Int = id.hashCode()
}
