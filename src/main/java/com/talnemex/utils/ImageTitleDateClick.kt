package com.talnemex.utils

import com.talnemex.difflist.ItemKey
import com.talnemex.v3.items.ImageTitleDateItem
import com.talnemex.v3.navigation.Router

/**
 * Which screen opens depends on isSpecial alone.
 */
internal class ImageTitleDateClick(private val router: Router) : (ImageTitleDateItem) -> Unit {
    override fun invoke(item: ImageTitleDateItem) {
        // Special items have their own screen, the rest open as regular content
        if (item.isSpecial)
            router.showNewsAndPlay(ItemKey.of(item))
        else
            router.showContentDetails(item.identity, ItemKey.of(item))

    }
}
