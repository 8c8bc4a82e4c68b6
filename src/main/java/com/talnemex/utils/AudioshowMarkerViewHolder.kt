/*
 * Supplies the list adapter with a factory that wraps each row View in a MarkerViewHolder for
 * audioshow items.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.v3.items.ShortAudioshowItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.MarkerViewHolder

/**
 * The Unit argument is ignored, and every call builds a new ShortAudioshowClick from the same
 * router.
 */
fun audioshowMarkerViewHolder(router: Router): (Unit, View) -> ItemViewHolder<ShortAudioshowItem> = { register, view ->
    MarkerViewHolder(view, ShortAudioshowClick(router))
}
