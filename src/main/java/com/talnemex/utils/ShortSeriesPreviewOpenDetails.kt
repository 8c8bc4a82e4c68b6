/*
 * Tap handler for series previews: it asks the router for content details of the item's
 * contentIdentity and passes ItemKey.of for the same item.
 */
package com.talnemex.utils

import com.talnemex.difflist.ItemKey
import com.talnemex.v3.items.ShortSeriesPreviewItem
import com.talnemex.v3.navigation.Router

class ShortSeriesPreviewOpenDetails(private val router: Router) : (ShortSeriesPreviewItem) -> Unit {

    override fun invoke(seriesItem: ShortSeriesPreviewItem) {
        with(router) {
            showContentDetails(seriesItem.contentIdentity, ItemKey.of(seriesItem))
        }
    }
}
