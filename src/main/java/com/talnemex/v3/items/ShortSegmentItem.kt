package com.talnemex.v3.items

/**
 * A segment of the user's own lists on a page; name is its title.
 */
data class ShortSegmentItem(
    override val id: String,
    override val name: String,
    val type: Type,
    override val items: List<Any>,
    override val hasMoreItems: Boolean
) : SegmentItem {
    enum class Type {
        CONTINUE_WATCHING,
        FAVORITE_CHANNELS,
        FAVORITE_MOVIES,
        USER_RECOMMENDATIONS
    }
}
