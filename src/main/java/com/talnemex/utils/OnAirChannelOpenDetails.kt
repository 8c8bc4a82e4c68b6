/*
 * Tap handler that asks the router to show details for the tapped channel's contentIdentity, keyed
 * by ItemKey.of on the same item.
 */
package com.talnemex.utils

import com.talnemex.difflist.ItemKey
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.navigation.Router

class OnAirChannelOpenDetails(private val router: Router) : (ShortChannelItem) -> Unit {

    override fun invoke(channelItem: ShortChannelItem) {
        with(router) {
            showContentDetails(channelItem.contentIdentity, ItemKey.of(channelItem))
        }
    }
}
