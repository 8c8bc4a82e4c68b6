/*
 * Builds the view holder for OnAirChannelItem cards: it sizes the view to the content carousel's
 * column count, then sends taps to OnAirChannelOpenDetails, which opens content details through
 * the router.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.OnAirChannelViewHolder

class OnAirChannelBinder(private val router: Router) : (Unit, View) ->
    ItemViewHolder<OnAirChannelItem> {

    override fun invoke(builder: Unit, view: View):
        ItemViewHolder<OnAirChannelItem> {
        DiffAdapterUtils.applyGridItemWidth(view, R.integer.content_carousel_item_columns)
        return OnAirChannelViewHolder(view, OnAirChannelOpenDetails(router))
    }
}
