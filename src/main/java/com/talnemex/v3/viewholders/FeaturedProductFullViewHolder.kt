/*
 * Binds a full-size featured product by handing its banner and a price string to a
 * FeaturedBannerHolder built once on the same item view.
 */
package com.talnemex.v3.viewholders

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.features.featuredProducts.FeaturedProductItem
import com.talnemex.smartphone.R
import com.talnemex.v3.holders.FeaturedBannerHolder
import com.talnemex.v3.items.PaymentStatus

class FeaturedProductFullViewHolder(
    itemView: View,
    onItemClick: (FeaturedProductItem.Full) -> Unit
) : ItemViewHolder<FeaturedProductItem.Full>(itemView, onItemClick) {
    private val bannerHolder = FeaturedBannerHolder(itemView)

    override fun bindItem(item: FeaturedProductItem.Full) {
        val bannerItem = item.banner
        // Same price rule as the compact tile: the purchased string, or else the plans' formatted
        // price, which may be null.
        val price = if (item.paymentStatus == PaymentStatus.Purchased) {
            resources.getString(R.string.purchased)
        } else {
            item.plans.formatPrice(resources)?.text
        }
        bannerHolder.bind(bannerItem, price)
    }
}
