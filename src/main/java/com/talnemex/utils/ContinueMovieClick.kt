/*
 * Handles a click on a continue-watching movie row by opening content details for the wrapped
 * item, passing that item's list key along.
 */
package com.talnemex.utils

import com.talnemex.difflist.ItemKey
import com.talnemex.v3.items.ContentListItem
import com.talnemex.v3.navigation.Router

internal class ContinueMovieClick(private val router: Router) :
    (ContentListItem.Movie) -> Unit {
    override fun invoke(item: ContentListItem.Movie) {
        // The identity and the key both come from the inner item, not from the movie wrapper
        // itself.
        router.showContentDetails(item.item.contentIdentity, ItemKey.of(item.item))
    }
}
