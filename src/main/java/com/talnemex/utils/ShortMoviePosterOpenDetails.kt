package com.talnemex.utils

import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.navigation.Router

class ShortMoviePosterOpenDetails(private val router: Router) : (ShortMoviePosterItem) -> Unit {

    override fun invoke(movieItem: ShortMoviePosterItem) {
        with(router) {
            // Same call shape as for previews: the id, then the poster item passed twice.
            navigateToPlayerJustNavigate(
                movieItem.id,
                movieItem,
                movieItem
            )
        }
    }
}
