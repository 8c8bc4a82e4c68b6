/*
 * Supplies a factory that wraps each row View in a ChannelListViewHolder for short channel items.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.ChannelListViewHolder

/**
 * The Unit register argument is unused, and each holder gets its own channelClick lambda built
 * from the shared router.
 */
fun channelViewHolder(router: Router): (Unit, View) -> ItemViewHolder<ShortChannelItem> = { register: Unit, view: View ->
    ChannelListViewHolder(view, channelClick(router))
}
