/*
 * Tap handler for movie previews: it routes to content details using the preview's contentIdentity
 * plus an ItemKey derived from the preview item.
 */
package com.talnemex.utils

import com.talnemex.difflist.ItemKey
import com.talnemex.v3.items.ShortMoviePreviewItem
import com.talnemex.v3.navigation.Router

class ShortMoviePreviewOpenDetails(private val router: Router) : (ShortMoviePreviewItem) -> Unit {

    override fun invoke(movieItem: ShortMoviePreviewItem) {
        with(router) {
            showContentDetails(movieItem.contentIdentity, ItemKey.of(movieItem))
        }
    }
}
