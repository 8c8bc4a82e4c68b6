/*
 * Builds the tap handler that opens content details for a tapped short channel item.
 */
package com.talnemex.utils

import com.talnemex.difflist.ItemKey
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.navigation.Router

/**
 * The ItemKey comes from the tapped item itself.
 */
fun channelClick(router: Router): (ShortChannelItem) -> Unit = {
    router.showContentDetails(it.contentIdentity, ItemKey.of(it))
}
