/*
 * Builds the holder for episode rows: a SimpleItemViewHolder drawn through ContentItemViewHolder,
 * with clicks sent to ContinueEpisodeClick and from there to the router.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.screens.continuewatching.SimpleItemViewHolder
import com.talnemex.v3.holders.ContentItemViewHolder
import com.talnemex.v3.items.ContentListItem
import com.talnemex.v3.navigation.Router

internal class ContinueEpisodeRegister(private val router: Router) :
    (Unit, View) -> ItemViewHolder<ContentListItem.Episode> {

    /**
     * The Unit scope is ignored, and each call creates its own click handler over the shared
     * router.
     */
    override fun invoke(scope: Unit, view: View) = SimpleItemViewHolder(
        itemView = view,
        holder = ContentItemViewHolder(view),
        onItemClick = ContinueEpisodeClick(router)
    )
}
