/*
 * Opens content details for a clicked short series poster, using the item's identity property
 * along with its list key.
 */
package com.talnemex.utils

import com.talnemex.difflist.ItemKey
import com.talnemex.v3.items.ShortSeriesPosterItem
import com.talnemex.v3.navigation.Router

internal class ShortSeriesPosterClick(private val router: Router) : (ShortSeriesPosterItem) -> Unit {
    override fun invoke(item: ShortSeriesPosterItem) {
        router.showContentDetails(item.identity, ItemKey.of(item))
    }
}
