/*
 * Gives placeholder rows a DefaultViewHolder over the inflated view; it is an object with no
 * router, so one instance serves every use.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.difflist.DefaultViewHolder
import com.talnemex.v3.items.PlaceholderItem

object SegmentsGroupBinder : (Unit, View) -> ItemViewHolder<PlaceholderItem> {

    override fun invoke(p1: Unit, p2: View):
        ItemViewHolder<PlaceholderItem> {
        return DefaultViewHolder(p2)
    }
}
