/*
 * Creates the same SegmentViewHolder used for product segments, but types it for search results
 * and wires in SearchSegmentClick.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.v3.items.SearchResultSegmentItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.SegmentViewHolder

internal class SearchSegmentRegister(private val router: Router) :
    (Unit, View) -> ItemViewHolder<SearchResultSegmentItem> {
    /**
     * The view is passed positionally here, while the router and the click handler are passed by
     * name.
     */
    override fun invoke(scope: Unit, view: View) =
        SegmentViewHolder(
            view,
            router = router,
            onMoreClick = SearchSegmentClick(router)
        )
}
