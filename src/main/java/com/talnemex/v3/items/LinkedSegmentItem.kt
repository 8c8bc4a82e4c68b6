package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable

/**
 * A segment whose "more" button opens the collection it links to (target).
 */
data class LinkedSegmentItem(
    override val id: String,
    override val name: String,
    override val items: List<Any>,
    override val hasMoreItems: Boolean,
    val target: Identifiable
) : SegmentItem
