package com.talnemex.utils

import com.talnemex.v3.items.contentlist.MovieListItem
import com.talnemex.v3.navigation.Router

class MovieClickListener(private val router: Router) {
    /**
     * Navigates with the wrapped item, not with the MovieListItem wrapper.
     */
    fun onItemClick(item: MovieListItem) =
        router.openContentByItem(item.item.contentIdentity, item = item.item)
}
