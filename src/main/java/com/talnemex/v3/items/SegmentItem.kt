/*
 * Contract for an identifiable, named list of items, with a flag for whether more items exist.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable

interface SegmentItem : Identifiable {
    val name: String
    val hasMoreItems: Boolean
    val items: List<Any>
}
