/*
 * Binds an action's icon and text to a row; a tap runs the constructor's onClick first, then the
 * bound item's own onClick when one is set.
 */
package com.talnemex.v3.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ActionsBottomBarState

class ImageTextItemHolder(
    itemView: View,
    onClick: () -> Unit
) : ItemViewHolder<ActionsBottomBarState.Action>(itemView) {

    private val icon = itemView.findViewById<ImageView>(R.id.icon)
    private val title = itemView.findViewById<TextView>(R.id.text)

    init {
        itemView.setOnClickListener {
            onClick()
            // With no bound item or no handler on it, only the constructor's onClick runs.
            item?.onClick?.invoke()
        }
    }

    override fun bindItem(item: ActionsBottomBarState.Action) {
        // A null iconRes clears the image so a reused row does not keep the previous icon.
        item.iconRes.let { icon ->
            if (icon == null) this.icon.setImageDrawable(null)
            else this.icon.setImageResource(icon)
        }
        title.text = item.text
    }
}
