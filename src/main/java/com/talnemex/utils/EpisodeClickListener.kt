package com.talnemex.utils

import com.talnemex.v3.items.contentlist.EpisodeListItem
import com.talnemex.v3.navigation.Router

class EpisodeClickListener(private val router: Router) {
    /**
     * Navigates with the wrapped item, not with the EpisodeListItem wrapper.
     */
    fun onItemClick(item: EpisodeListItem) =
        router.openContentByItem(item.item.contentIdentity, item = item.item)
}
