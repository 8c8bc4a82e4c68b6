/*
 * Binds a menu profile item to its avatar and name views, and sends taps on the whole row to
 * `onClick` with the bound item.
 */
package app.ui.holders

import android.view.View
import android.widget.TextView
import ui.main.menu.model.ListItems
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.R
import com.talnemex.widgets.AvatarView

class AvatarViewHolder(itemView: View, private val onClick: (ListItems.MenuProfileItem) -> Unit) :
    ItemViewHolder<ListItems.MenuProfileItem>(itemView) {

    private val avatarView = itemView.findViewById<AvatarView>(R.id.avatar)
    private val nameView = itemView.findViewById<TextView>(R.id.name)

    init {
        // The listener reads `item` when the tap happens, so a tap before any bind does nothing.
        itemView.setOnClickListener { item?.let { onClick(it) } }
    }

    override fun bindItem(item: ListItems.MenuProfileItem) {
        avatarView.setAvatar(item.profile)
        nameView.text = item.profile.displayName
    }
}
