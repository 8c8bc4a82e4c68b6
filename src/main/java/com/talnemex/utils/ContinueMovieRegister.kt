/*
 * Builds the holder for movie rows on the same SimpleItemViewHolder pattern as episodes, but draws
 * through ProgressItemViewHolder instead of ContentItemViewHolder.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.screens.continuewatching.SimpleItemViewHolder
import com.talnemex.v3.holders.ProgressItemViewHolder
import com.talnemex.v3.items.ContentListItem
import com.talnemex.v3.navigation.Router

internal class ContinueMovieRegister(private val router: Router) :
    (Unit, View) -> ItemViewHolder<ContentListItem.Movie> {

    /**
     * The Unit scope is ignored, and each call creates its own ContinueMovieClick over the shared
     * router.
     */
    override fun invoke(scope: Unit, view: View) = SimpleItemViewHolder(
        itemView = view,
        holder = ProgressItemViewHolder(view),
        onItemClick = ContinueMovieClick(router)
    )
}
