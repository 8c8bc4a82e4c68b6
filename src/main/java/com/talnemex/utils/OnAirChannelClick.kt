package com.talnemex.utils

import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.navigation.Router

/**
 * Opens the channel by its content identity and passes the item itself along.
 */
fun onAirChannelClick(router: Router): (ShortChannelItem) -> Unit = {
    router.openContent(
        it.contentIdentity,
        it
    )
}
