/*
 * Creates a SegmentViewHolder for product segments, giving it the router and a ProductSegmentClick
 * as its more-click action.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.v3.items.ContentByProductSegment
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.SegmentViewHolder

internal class ProductSegmentRegister(private val router: Router) :
    (Unit, View) -> ItemViewHolder<ContentByProductSegment> {

    /**
     * The holder gets the router directly as well as through the click handler, so it can navigate
     * without going through onMoreClick.
     */
    override fun invoke(scope: Unit, view: View) =
        SegmentViewHolder(
            itemView = view,
            router = router,
            onMoreClick = ProductSegmentClick(router)
        )
}
