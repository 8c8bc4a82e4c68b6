/*
 * Shows a TextItem's text in a holder whose item view is itself the TextView.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.v3.items.TextItem

class TextOnlyViewHolder(itemView: View) : ItemViewHolder<TextItem>(itemView) {
    /**
     * Requires the inflated root to be a TextView, or the cast throws when the holder is created.
     */
    private val textView = itemView as TextView

    override fun bindItem(item: TextItem) {
        textView.text = item.text
    }
}
