/*
 * Binds an option item with a checked state into a row with a title and a radio button. A row
 * click, or a check that passes the filter below, runs the holder's onClick callback and then the
 * item's onClick.
 */
package com.talnemex.smartphone.screens.player.holders

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.options.OptionItem

class PlayerRadioItemHolder(itemView: View, onClick: () -> Unit) :
    ItemViewHolder<OptionItem.WithCheckedButton>(itemView) {
    private val titleView: TextView = itemView.findViewById(ResourceIds.title)
    private val radioButton: RadioButton = itemView.findViewById(ResourceIds.radio)

    init {
        itemView.setOnClickListener {
            onClick()
            item?.onClick?.invoke()
        }
        // Only react to checks made by the user, not to the state set in bindItem
        radioButton.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked && (item == null || isChecked != item?.isSelected)) {
                onClick()
                item?.onClick?.invoke()
            }
        }
    }

    override fun bindItem(item: OptionItem.WithCheckedButton) {
        titleView.text = item.createId()
        radioButton.isChecked = item.isSelected
    }
}
