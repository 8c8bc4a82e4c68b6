/*
 * Creates the holder for short banners and routes their clicks to the Router. The view keeps its
 * inflated width, since no grid sizing is applied.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.v3.items.ShortBannerItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.ShortBannerViewHolder

class ShortBannerHolderFactory(private val router: Router) : (Unit, View) -> ItemViewHolder<ShortBannerItem> {
    override fun invoke(register: Unit, view: View): ItemViewHolder<ShortBannerItem> {
        return ShortBannerViewHolder(view, ShortBannerClickListener(router)::onItemClick)
    }
}
