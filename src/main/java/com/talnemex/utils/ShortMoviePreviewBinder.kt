/*
 * Creates movie preview holders: width follows the content carousel column count, and the
 * ShortMovieViewHolder shared with posters gets ShortMoviePreviewOpenDetails as its tap handler.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ShortMoviePreviewItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.ShortMovieViewHolder

class ShortMoviePreviewBinder(private val router: Router) : (Unit, View) -> ItemViewHolder<ShortMoviePreviewItem> {

    override fun invoke(p1: Unit, p2: View):
        ItemViewHolder<ShortMoviePreviewItem> {
        DiffAdapterUtils.applyGridItemWidth(p2, R.integer.content_carousel_item_columns)
        return ShortMovieViewHolder(p2, ShortMoviePreviewOpenDetails(router))
    }
}
