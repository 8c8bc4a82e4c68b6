/*
 * Passes a clicked short collection item, as the whole item, to the router's collection screen.
 */
package com.talnemex.utils

import com.talnemex.v3.items.ShortCollectionItem
import com.talnemex.v3.navigation.Router

internal class ShortCollectionClick(private val router: Router) :
    (ShortCollectionItem) -> Unit {
    override fun invoke(item: ShortCollectionItem) {
        router.showShortCollectionItem(item)
    }
}
