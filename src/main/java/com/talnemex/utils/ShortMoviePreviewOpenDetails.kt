package com.talnemex.utils

import com.talnemex.v3.items.ShortMoviePreviewItem
import com.talnemex.v3.navigation.Router

class ShortMoviePreviewOpenDetails(private val router: Router) : (ShortMoviePreviewItem) -> Unit {

    override fun invoke(movieItem: ShortMoviePreviewItem) {
        with(router) {
            // The item fills two parameters here, unlike the channel tap, which passes it once.
            navigateToPlayerJustNavigate(
                movieItem.id,
                movieItem,
                movieItem
            )
        }
    }
}
