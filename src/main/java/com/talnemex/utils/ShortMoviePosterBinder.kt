/*
 * Creates movie poster holders sized by the poster carousel column count, not the content count
 * that previews use. The ShortMovieViewHolder is the same one previews use; only the tap handler
 * differs.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.ShortMovieViewHolder

class ShortMoviePosterBinder(private val router: Router) : (Unit, View) -> ItemViewHolder<ShortMoviePosterItem> {

    override fun invoke(p1: Unit, p2: View):
        ItemViewHolder<ShortMoviePosterItem> {
        DiffAdapterUtils.applyGridItemWidth(p2, R.integer.poster_carousel_item_columns)
        return ShortMovieViewHolder(p2, ShortMoviePosterOpenDetails(router))
    }
}
