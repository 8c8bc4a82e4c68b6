/*
 * Puts the continue-watching header's text into the R.id.text view.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ContinueWatchingHeader

class TitleViewHolder(itemView: View) : ItemViewHolder<ContinueWatchingHeader>(itemView) {
    private val titleView = itemView.findViewById<TextView>(R.id.text)

    override fun bindItem(item: ContinueWatchingHeader) {
        titleView.text = item.text
    }
}
