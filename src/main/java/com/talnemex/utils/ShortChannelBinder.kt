/*
 * Creates the ShortChannelItem holder: the view's width is set from the channel carousel column
 * count, and taps go to ShortChannelOpenDetails, which opens the channel's details through the
 * router.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.ShortChannelViewHolder

class ShortChannelBinder(private val router: Router) : (Unit, View) -> ItemViewHolder<ShortChannelItem> {

    override fun invoke(p1: Unit, p2: View):
        ItemViewHolder<ShortChannelItem> {
        DiffAdapterUtils.applyGridItemWidth(p2, R.integer.channel_carousel_item_columns)
        return ShortChannelViewHolder(p2, ShortChannelOpenDetails(router))
    }
}
