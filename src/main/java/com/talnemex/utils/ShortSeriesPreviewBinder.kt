/*
 * Creates series preview holders sized by the content carousel column count, as movie previews
 * are, but builds a ShortVodViewHolder whose taps go to ShortSeriesPreviewOpenDetails.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ShortSeriesPreviewItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.ShortVodViewHolder

class ShortSeriesPreviewBinder(private val router: Router) : (Unit, View) -> ItemViewHolder<ShortSeriesPreviewItem> {

    override fun invoke(p1: Unit, p2: View):
        ItemViewHolder<ShortSeriesPreviewItem> {
        DiffAdapterUtils.applyGridItemWidth(p2, R.integer.content_carousel_item_columns)
        return ShortVodViewHolder(p2, ShortSeriesPreviewOpenDetails(router))
    }
}
