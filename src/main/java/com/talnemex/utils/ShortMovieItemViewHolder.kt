/*
 * Supplies a factory that wraps each row View in a ShortMovieViewHolder for short movie preview
 * items.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.v3.items.ShortMoviePreviewItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.ShortMovieViewHolder

/**
 * The Unit argument is ignored. The poster factory reuses the same holder class with a different
 * item type.
 */
fun shortMovieItemViewHolder(router: Router): (Unit, View) -> ItemViewHolder<ShortMoviePreviewItem> = { register, view ->
    ShortMovieViewHolder(view, shortMovieClick(router))
}
