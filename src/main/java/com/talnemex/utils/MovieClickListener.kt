package com.talnemex.utils

import com.talnemex.difflist.ItemKey
import com.talnemex.v3.items.ContentListItem
import com.talnemex.v3.navigation.Router

class MovieClickListener(private val router: Router) {
    /**
     * Navigates with the wrapped item, not with the ContentListItem.Movie wrapper.
     */
    fun onItemClick(item: ContentListItem.Movie) =
        router.showContentDetails(item.item.contentIdentity, ItemKey.of(item.item))
}
