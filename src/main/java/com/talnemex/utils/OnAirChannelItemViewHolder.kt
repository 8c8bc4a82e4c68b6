/*
 * Supplies a factory that wraps each row View in an OnAirChannelViewHolder for on-air channel
 * items.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.OnAirChannelViewHolder

/**
 * The Unit argument is ignored, and each holder gets its own onAirChannelClick lambda built from
 * the same router.
 */
fun onAirChannelItemViewHolder(router: Router): (Unit, View) -> ItemViewHolder<OnAirChannelItem> = { register, view ->
    OnAirChannelViewHolder(view, onAirChannelClick(router))
}
