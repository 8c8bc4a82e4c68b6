package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.features.player.related.WithRelatedContextItem
import com.talnemex.features.player.related.WithRelatedContextViewHolder
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.navigation.Router

/** Carousel holder for a channel shown with its related-content context; a tap plays it in that context. */
class RelatedItemBinder(private val router: Router) : (Unit, View) -> ItemViewHolder<WithRelatedContextItem<ShortChannelItem>> {
    override fun invoke(p1: Unit, p2: View): ItemViewHolder<WithRelatedContextItem<ShortChannelItem>> =
        WithRelatedContextViewHolder(p2, ShortChannelBinder(router)(p1, p2), RelatedItemClick(router))
}
