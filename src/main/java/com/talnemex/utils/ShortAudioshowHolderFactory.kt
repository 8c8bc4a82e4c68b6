/*
 * Creates the holder for short audioshow cards. Unlike the card factories, it sizes the view by
 * the poster column count, then binds a MarkerViewHolder whose clicks open the item's details.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.Colors
import com.talnemex.v3.items.ShortAudioshowItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.MarkerViewHolder

class ShortAudioshowHolderFactory(private val router: Router) : (Unit, View) -> ItemViewHolder<ShortAudioshowItem> {
    override fun invoke(register: Unit, view: View): ItemViewHolder<ShortAudioshowItem> {
        with(DiffAdapterUtils) { view.applyGridItemWidth(Colors.posterColumns) }
        return MarkerViewHolder(view, ShortAudioshowClickListener(router)::onItemClick)
    }
}
