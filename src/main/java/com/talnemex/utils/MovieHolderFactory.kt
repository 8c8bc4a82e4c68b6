/*
 * Creates the holder for movie cards. The view is sized to the card column count, then wrapped
 * with a ProgressItemViewHolder binder and a click handler that opens the movie's details through
 * the Router, keyed by the wrapped item.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.Colors
import com.talnemex.smartphone.screens.continuewatching.SimpleItemViewHolder
import com.talnemex.v3.holders.ProgressItemViewHolder
import com.talnemex.v3.items.ContentListItem
import com.talnemex.v3.navigation.Router

class MovieHolderFactory(private val router: Router) {
    operator fun invoke(register: Unit, view: View): ItemViewHolder<ContentListItem.Movie> {
        with(DiffAdapterUtils) { view.applyGridItemWidth(Colors.cardColumns) }
        return SimpleItemViewHolder(
            view, ProgressItemViewHolder(view), MovieClickListener(router)::onItemClick
        )
    }
}
