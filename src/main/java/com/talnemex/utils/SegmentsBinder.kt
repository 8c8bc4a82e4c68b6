/*
 * Makes a CarouselViewHolder for a BannersList row and passes the router straight through; unlike
 * the card binders, it sets no grid item width.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.v3.items.BannersList
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.CarouselViewHolder

class SegmentsBinder(private val router: Router) : (Unit, View) -> ItemViewHolder<BannersList> {

    override fun invoke(p1: Unit, p2: View):
        ItemViewHolder<BannersList> {
        return CarouselViewHolder(p2, router)
    }
}
