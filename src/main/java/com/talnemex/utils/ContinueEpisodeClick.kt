/*
 * Handles a click on a continue-watching episode row by opening content details for the wrapped
 * item, passing that item's list key along.
 */
package com.talnemex.utils

import com.talnemex.difflist.ItemKey
import com.talnemex.v3.items.ContentListItem
import com.talnemex.v3.navigation.Router

internal class ContinueEpisodeClick(private val router: Router) :
    (ContentListItem.Episode) -> Unit {
    override fun invoke(item: ContentListItem.Episode) {
        // The identity and the key both come from the inner item, not from the episode wrapper
        // itself.
        router.showContentDetails(item.item.contentIdentity, ItemKey.of(item.item))
    }
}
