/*
 * Opens details for a tapped short audioshow, passing its content identity and an ItemKey built
 * from the item.
 */
package com.talnemex.utils

import com.talnemex.difflist.ItemKey
import com.talnemex.v3.items.ShortAudioshowItem
import com.talnemex.v3.navigation.Router

class ShortAudioshowClickListener(private val router: Router) {
    fun onItemClick(item: ShortAudioshowItem) = router.showContentDetails(item.contentIdentity, ItemKey.of(item))
}
