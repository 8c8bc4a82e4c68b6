/*
 * Builds the tap handler that opens content details for a tapped short movie poster item.
 */
package com.talnemex.utils

import com.talnemex.difflist.ItemKey
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.navigation.Router

/**
 * The ItemKey comes from the tapped item.
 */
fun shortMoviePosterClick(router: Router): (ShortMoviePosterItem) -> Unit = {
    router.showContentDetails(it.contentIdentity, ItemKey.of(it))
}
