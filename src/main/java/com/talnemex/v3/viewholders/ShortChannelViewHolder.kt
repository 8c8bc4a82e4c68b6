/*
 * Binds a compact channel tile: the logo, plus a favourite badge and background that are shown or
 * hidden together.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.ImageView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.widgets.BaseImageView

class ShortChannelViewHolder(itemView: View, onItemClick: ((ShortChannelItem) -> Unit)?) : ItemViewHolder<ShortChannelItem>(itemView, onItemClick) {
    private val favoriteLabel: ImageView = itemView.findViewById(ResourceIds.label_favorite)
    private val favoriteLogoBackground: ImageView = itemView.findViewById(ResourceIds.background)
    private val logoView: BaseImageView = itemView.findViewById(ResourceIds.logo)

    override fun bindItem(item: ShortChannelItem) {
        // The badge and its background follow the same flag, so a recycled tile never shows only
        // one of them.
        favoriteLabel.setVisible(item.favorite)
        favoriteLogoBackground.setVisible(item.favorite)
        logoView.setImageSource(item.icon)
    }
}
