/*
 * Shows a featured product's description in a text view whose links respond to taps, and sends
 * taps on the read-more button to the callback given to the constructor.
 */
package com.talnemex.smartphone.screens.productDetails

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.FeaturedProductDescriptionItem

class FeaturedDescriptionViewHolder(
    itemView: View,
    onReadMoreClick: () -> Unit
) : ItemViewHolder<FeaturedProductDescriptionItem>(itemView) {
    private val descriptionView = itemView.findViewById<TextView>(R.id.feature_product_description).apply {
        // LinkMovementMethod makes link spans in the description respond to touches.
        movementMethod = LinkMovementMethod.getInstance()
    }

    init {
        itemView.findViewById<Button>(R.id.read_more_button).setOnClickListener { onReadMoreClick() }
    }

    override fun bindItem(item: FeaturedProductDescriptionItem) {
        // Only a null description falls back; a blank one is trimmed to empty text and shown as
        // is.
        descriptionView.text = item.description?.trim() ?: item.fallbackText
    }
}
