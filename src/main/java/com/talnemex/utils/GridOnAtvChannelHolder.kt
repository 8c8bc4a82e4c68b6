/*
 * Builds the grid card for a channel segment: the factory makes a Holder bound to the card's view,
 * and the holder shows the channel's logo and favourite mark and opens the channel on a tap
 * through channelClick.
 */
package com.talnemex.utils

import android.view.View
import android.widget.ImageView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.items.ChannelSegmentItem
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.BaseImageView

/** Grid card of a channel segment (item_channel_segment): the channel's logo and favourite mark; a tap opens the channel. */
class GridOnAtvChannelHolder(private val router: Router) : (Unit, View) -> ItemViewHolder<ChannelSegmentItem> {

    override fun invoke(register: Unit, view: View): ItemViewHolder<ChannelSegmentItem> {
        // The click handler is built once per holder, and the bound item's channel is passed to
        // it.
        val click = channelClick(router)
        return Holder(view) { click(it.channel) }
    }

    private class Holder(itemView: View, onItemClick: (ChannelSegmentItem) -> Unit) :
        ItemViewHolder<ChannelSegmentItem>(itemView, onItemClick) {
        private val favoriteLabel: ImageView = itemView.findViewById(ResourceIds.label_favorite)
        private val logoView: BaseImageView = itemView.findViewById(ResourceIds.logo)

        override fun bindItem(item: ChannelSegmentItem) {
            // The favourite mark is visible only when the channel is marked favourite; otherwise
            // it is hidden.
            favoriteLabel.setVisible(item.channel.favorite)
            logoView.setImageSource(item.channel.icon)
        }
    }
}
