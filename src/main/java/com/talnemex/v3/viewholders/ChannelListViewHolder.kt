/*
 * Binds a channel row: favourite badge, logo, name and a marker text that the item's own bind
 * extension fills in.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.bind
import com.talnemex.widgets.BaseImageView

class ChannelListViewHolder(itemView: View,
                            onItemClick: ((ShortChannelItem) -> Unit)?) : ItemViewHolder<ShortChannelItem>(itemView, onItemClick) {
    private val favoriteLabel: ImageView = itemView.findViewById(ResourceIds.label_favorite)
    private val logoView: BaseImageView = itemView.findViewById(ResourceIds.logo)
    private val nameView: TextView = itemView.findViewById(ResourceIds.channel_name)
    private val markerView: TextView = itemView.findViewById(ResourceIds.remaining)

    override fun bindItem(item: ShortChannelItem) {
        favoriteLabel.setVisible(item.favorite)
        logoView.setImageSource(item.icon)
        nameView.text = item.name
        // How the marker text is shown is decided by the marker's bind function, not by this
        // holder.
        item.marker.bind(markerView)
    }
}
