/*
 * Navigates from the player to the details of a related item, choosing the call by content type.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.difflist.ItemKey
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.HasContentIdentity

internal class RelatedContentAction(
    private val item: HasContentIdentity
) : (OnlinePlayerView) -> Unit {
    override fun invoke(view: OnlinePlayerView) {
        // Movies are opened by identity alone; every other type also passes the key that
        // ItemKey.of builds from the item.
        when (item.contentIdentity.type) {
            ContentIdentity.Type.MOVIE -> view.navigation.showContentDetails(identity = item.contentIdentity)
            else -> view.navigation.showContentDetails(identity = item.contentIdentity, idAndSlug = ItemKey.of(item))
        }
    }
}
