/*
 * Supplies a factory that wraps each row View in a ShortVodViewHolder for short series preview
 * items.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.v3.items.ShortSeriesPreviewItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.ShortVodViewHolder

/**
 * The Unit argument is ignored, and each holder gets its own shortSeriesClick lambda built from
 * the router.
 */
fun shortSeriesViewHolder(router: Router): (Unit, View) -> ItemViewHolder<ShortSeriesPreviewItem> = { register, view ->
    ShortVodViewHolder(view, shortSeriesClick(router))
}
