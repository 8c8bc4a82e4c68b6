/*
 * Binds a compact featured product tile with its image, name and price, and row clicks go to the
 * base holder with onItemClick.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.features.featuredProducts.FeaturedProductItem
import com.talnemex.smartphone.R
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.widgets.BaseImageView

class FeaturedProductCompactViewHolder(
    itemView: View,
    onItemClick: (FeaturedProductItem.Compact) -> Unit
) : ItemViewHolder<FeaturedProductItem.Compact>(itemView, onItemClick) {
    private val imageView = itemView.findViewById<BaseImageView>(R.id.icon)
    private val titleView = itemView.findViewById<TextView>(R.id.text)
    private val priceView = itemView.findViewById<TextView>(R.id.price)

    override fun bindItem(item: FeaturedProductItem.Compact) {
        imageView.setImageSource(item.image)
        titleView.text = item.name
        // Purchased products show the "purchased" string. Otherwise the plans' formatted price is
        // shown, and when formatPrice returns null the TextView treats the null text as empty.
        priceView.text = if (item.paymentStatus == PaymentStatus.Purchased) {
            resources.getString(R.string.purchased)
        } else {
            item.plans.formatPrice(resources)?.text
        }
    }
}
