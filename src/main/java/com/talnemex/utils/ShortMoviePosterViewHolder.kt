/*
 * Supplies a factory that wraps each row View in a ShortMovieViewHolder, typed here for poster
 * items.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.ShortMovieViewHolder

/**
 * The Unit argument is ignored, and each holder gets its own shortMoviePosterClick lambda built
 * from the router.
 */
fun shortMoviePosterViewHolder(router: Router): (Unit, View) -> ItemViewHolder<ShortMoviePosterItem> = { register, view ->
    ShortMovieViewHolder(view, shortMoviePosterClick(router))
}
