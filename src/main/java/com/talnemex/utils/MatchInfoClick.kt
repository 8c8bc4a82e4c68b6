/*
 * Opens content details for a clicked match info item, passing its content identity and list key.
 */
package com.talnemex.utils

import com.talnemex.difflist.ItemKey
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.navigation.Router

internal class MatchInfoClick(private val router: Router) : (MatchInfoItem) -> Unit {
    override fun invoke(item: MatchInfoItem) {
        router.showContentDetails(item.contentIdentity, ItemKey.of(item))
    }
}
