/*
 * Creates the holder for short series posters. The view is sized to the poster column count, then
 * bound by ShortVodViewHolder with a click handler that opens the series details through the
 * Router.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.Colors
import com.talnemex.v3.items.ShortSeriesPosterItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.ShortVodViewHolder

class ShortSeriesPosterHolderFactory(private val router: Router) : (Unit, View) -> ItemViewHolder<ShortSeriesPosterItem> {
    override fun invoke(register: Unit, view: View): ItemViewHolder<ShortSeriesPosterItem> {
        with(DiffAdapterUtils) { view.applyGridItemWidth(Colors.posterColumns) }
        return ShortVodViewHolder(view, ShortSeriesPosterClickListener(router)::onItemClick)
    }
}
