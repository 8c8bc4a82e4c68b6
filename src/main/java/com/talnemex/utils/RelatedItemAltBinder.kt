package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.features.player.related.WithRelatedContextItem
import com.talnemex.features.player.related.WithRelatedContextViewHolder
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.navigation.Router

/** Carousel holder for an on-air channel shown with its related-content context; a tap plays it in that context. */
class RelatedItemAltBinder(private val router: Router) : (Unit, View) -> ItemViewHolder<WithRelatedContextItem<OnAirChannelItem>> {
    override fun invoke(p1: Unit, p2: View): ItemViewHolder<WithRelatedContextItem<OnAirChannelItem>> =
        WithRelatedContextViewHolder(p2, OnAirChannelBinder(router)(p1, p2), RelatedItemClick(router))
}
