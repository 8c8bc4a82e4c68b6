package com.talnemex.utils

import com.talnemex.v3.items.ShortSeriesPreviewItem
import com.talnemex.v3.navigation.Router

class ShortSeriesPreviewOpenDetails(private val router: Router) : (ShortSeriesPreviewItem) -> Unit {

    override fun invoke(seriesItem: ShortSeriesPreviewItem) {
        with(router) {
            // Goes straight to the player call, with the series item passed twice after its id.
            navigateToPlayerJustNavigate(
                seriesItem.id,
                seriesItem,
                seriesItem
            )
        }
    }
}
