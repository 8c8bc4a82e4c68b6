/*
 * Binds an option item with an icon into a row showing its title, an optional subtitle and the
 * icon. A row click runs the holder's onClick callback first, then the bound item's own onClick if
 * both the item and its callback are non-null.
 */
package com.talnemex.smartphone.screens.player.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.options.OptionItem

class PlayerItemHolder(itemView: View, onClick: () -> Unit) :
    ItemViewHolder<OptionItem.WithIcon>(itemView) {
    private val titleView: TextView = itemView.findViewById(ResourceIds.title)
    private val subtitleView: TextView = itemView.findViewById(ResourceIds.subtitle)
    private val iconView: ImageView = itemView.findViewById(ResourceIds.icon)

    init {
        itemView.setOnClickListener {
            onClick()
            item?.onClick?.invoke()
        }
    }

    override fun bindItem(item: OptionItem.WithIcon) {
        titleView.text = item.createId()
        subtitleView.setTextOrGone(item.subtitle)
        // A null icon clears the image, so a drawable set by an earlier bind does not stay on this
        // row.
        if (item.icon == null) {
            iconView.setImageDrawable(null)
        } else {
            iconView.setImageResource(item.icon!!)
        }
    }
}
