/*
 * Creates the holder for match info cards and implements the (Unit, View) function type. The view
 * is widened to the card column count before the holder binds it with a click handler that opens
 * details.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.Colors
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.MatchInfoViewHolder

class MatchInfoHolderFactory(private val router: Router) : (Unit, View) -> ItemViewHolder<MatchInfoItem> {
    override fun invoke(register: Unit, view: View): ItemViewHolder<MatchInfoItem> {
        with(DiffAdapterUtils) { view.applyGridItemWidth(Colors.cardColumns) }
        return MatchInfoViewHolder(view, MatchInfoClickListener(router)::onItemClick)
    }
}
