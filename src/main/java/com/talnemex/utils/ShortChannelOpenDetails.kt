/*
 * Asks the router to show content details for a tapped channel, passing its contentIdentity and an
 * ItemKey made from the same item.
 */
package com.talnemex.utils

import com.talnemex.difflist.ItemKey
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.navigation.Router

class ShortChannelOpenDetails(private val router: Router) : (ShortChannelItem) -> Unit {

    override fun invoke(channelItem: ShortChannelItem) {
        with(router) {
            showContentDetails(channelItem.contentIdentity, ItemKey.of(channelItem))
        }
    }
}
