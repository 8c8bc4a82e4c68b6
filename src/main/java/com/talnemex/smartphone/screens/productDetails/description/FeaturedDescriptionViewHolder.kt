/*
 * Binds a featured product description item to a header and a body text view, and both views make
 * links in their text respond to taps.
 */
package com.talnemex.smartphone.screens.productDetails.description

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.smartphone.R
import com.talnemex.v3.items.FeaturedProductDescriptionItem

class FeaturedDescriptionViewHolder(
    itemView: View
) : ItemViewHolder<FeaturedProductDescriptionItem>(itemView) {
        private val header: TextView = itemView.findViewById(R.id.header)
        private val description: TextView = itemView.findViewById(R.id.descriptionText)

        init {
            // LinkMovementMethod passes touches to clickable spans; without it, links in the text
            // would be drawn but could not be tapped.
            header.movementMethod = LinkMovementMethod.getInstance()
            description.movementMethod = LinkMovementMethod.getInstance()
        }

        override fun bindItem(item: FeaturedProductDescriptionItem) {
            // The title is trimmed before binding, so surrounding whitespace is not shown, while a
            // null title is passed on as null.
            header.setTextOrGone(item.title?.trim())
            description.setTextOrGone(item.description)
        }
    }
