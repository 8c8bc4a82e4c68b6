/*
 * Binds a featured product footer item's text to a single text view whose links respond to taps.
 */
package com.talnemex.smartphone.screens.productDetails.description

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.FeaturedProductFooterItem

class FeaturedFooterViewHolder(
    itemView: View
) : ItemViewHolder<FeaturedProductFooterItem>(itemView) {
    private val footer: TextView = itemView.findViewById(R.id.footer)

    init {
        footer.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun bindItem(item: FeaturedProductFooterItem) {
        // Unlike the description holder, this holder sets the text directly and never changes the
        // view's visibility.
        footer.text = item.text
    }
}
