/*
 * Creates the holder for match highlight cards and implements the (Unit, View) function type, so
 * it can be passed as a lambda. The view is sized to the card column count, then bound with a
 * handler that sends clicks to the Router.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.Colors
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.MatchHighlightViewHolder

class MatchHighlightHolderFactory(private val router: Router) : (Unit, View) -> ItemViewHolder<MatchHighlightItem> {
    override fun invoke(register: Unit, view: View): ItemViewHolder<MatchHighlightItem> {
        with(DiffAdapterUtils) { view.applyGridItemWidth(Colors.cardColumns) }
        return MatchHighlightViewHolder(view, MatchHighlightClickListener(router)::onItemClick)
    }
}
