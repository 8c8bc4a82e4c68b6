/*
 * Binds one Purchase into a list row, showing its content's preview image and title, a subtitle,
 * and the formatExpiry text in the price field. The views are looked up once when the holder is
 * built and reused on every bind.
 */
package com.talnemex.smartphone.screens.purchases

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.features.purchases.Purchase
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.widgets.BaseImageView

class PurchaseViewHolder(itemView: View, onItemClick: (Purchase) -> Unit) : ItemViewHolder<Purchase>(itemView, onItemClick) {

    private val poster = itemView.findViewById<BaseImageView>(R.id.poster)
    private val title = itemView.findViewById<TextView>(R.id.title)
    private val subtitle = itemView.findViewById<TextView>(R.id.subtitle)
    private val price = itemView.findViewById<TextView>(R.id.price)

    override fun bindItem(item: Purchase) {
        val purchase = item.content

        poster.setImageSource(purchase.preview)
        title.text = purchase.title
        // Seasons show their number through the season_number string. Any other content shows the
        // purchase's genre instead.
        subtitle.text = when (purchase) {
            is ContentToPurchase.Season -> resources.getString(R.string.season_number, purchase.number.toString())
            else -> item.genre
        }
        price.text = item.formatExpiry(resources)
    }
}
