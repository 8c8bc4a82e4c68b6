/*
 * Creates the view holder for episode cards in a grid. The view is first sized to the card column
 * count, then wrapped with a ContentItemViewHolder binder and a click handler that opens the
 * episode's details through the Router.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.Colors
import com.talnemex.smartphone.screens.continuewatching.SimpleItemViewHolder
import com.talnemex.v3.holders.ContentItemViewHolder
import com.talnemex.v3.items.ContentListItem
import com.talnemex.v3.navigation.Router

class EpisodeHolderFactory(private val router: Router) {
    operator fun invoke(register: Unit, view: View): ItemViewHolder<ContentListItem.Episode> {
        with(DiffAdapterUtils) { view.applyGridItemWidth(Colors.cardColumns) }
        return SimpleItemViewHolder(
            view, ContentItemViewHolder(view), EpisodeClickListener(router)::onItemClick
        )
    }
}
