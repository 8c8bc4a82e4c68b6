/*
 * Passes a clicked product segment, as the whole item, to the router's content-by-item screen.
 */
package com.talnemex.utils

import com.talnemex.v3.items.ContentByProductSegment
import com.talnemex.v3.navigation.Router

internal class ProductSegmentClick(private val router: Router) :
    (ContentByProductSegment) -> Unit {
    override fun invoke(item: ContentByProductSegment) {
        router.showContentByContentItem(item)
    }
}
