/*
 * Opens content details for a clicked short audioshow item, passing its content identity and its
 * list key.
 */
package com.talnemex.utils

import com.talnemex.difflist.ItemKey
import com.talnemex.v3.items.ShortAudioshowItem
import com.talnemex.v3.navigation.Router

internal class ShortAudioshowClick(private val router: Router) :
    (ShortAudioshowItem) -> Unit {
    override fun invoke(item: ShortAudioshowItem) {
        router.showContentDetails(item.contentIdentity, ItemKey.of(item))
    }
}
