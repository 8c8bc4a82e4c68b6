/*
 * Puts a header item's text into the R.id.text view.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.HeaderItem

class SimpleTextViewHolder(itemView: View) : ItemViewHolder<HeaderItem>(itemView) {
    private val textView = itemView.findViewById<TextView>(R.id.text)

    override fun bindItem(item: HeaderItem) {
        textView.text = item.text
    }
}
