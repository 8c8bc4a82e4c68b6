/*
 * On tap, shows content details for the poster's contentIdentity through the router, with
 * ItemKey.of(movieItem) as the key for the tapped item.
 */
package com.talnemex.utils

import com.talnemex.difflist.ItemKey
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.navigation.Router

class ShortMoviePosterOpenDetails(private val router: Router) : (ShortMoviePosterItem) -> Unit {

    override fun invoke(movieItem: ShortMoviePosterItem) {
        with(router) {
            showContentDetails(movieItem.contentIdentity, ItemKey.of(movieItem))
        }
    }
}
