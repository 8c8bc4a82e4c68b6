/*
 * Wraps banner items under an id as a segment item with an empty name; equality, hashing and text
 * use only id and items.
 */
package com.talnemex.v3.items

class BannersList(
        override val id: String,
        override val items: List<ShortBannerItem>) : SegmentItem {

    override val name: String = ""
    override val hasMoreItems: Boolean
        get() = available
    /**
     * Nothing shown sets this flag, so hasMoreItems reads false.
     */
    private var available: Boolean = false


    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is BannersList) return false

        if (id != other.id) return false
        if (items != other.items) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + items.hashCode()
        return result
    }

    override fun toString(): String {
        return "BannersList(id=$id, items=$items)"
    }


}
