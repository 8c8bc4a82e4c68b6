/*
 * Opens details for a tapped short series poster, passing its content identity along with an
 * ItemKey built from the item.
 */
package com.talnemex.utils

import com.talnemex.difflist.ItemKey
import com.talnemex.v3.items.ShortSeriesPosterItem
import com.talnemex.v3.navigation.Router

class ShortSeriesPosterClickListener(private val router: Router) {
    fun onItemClick(item: ShortSeriesPosterItem) = router.showContentDetails(item.contentIdentity, ItemKey.of(item))
}
