/*
 * Binds one payment plan card in the plans carousel. It shows the plan name and its detailed price
 * with period, and a selected card also gets raised elevation and a checkmark.
 */
package com.talnemex.smartphone.screens.productDetails

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.SelectableItem

class PlanCardViewHolder<T : PaymentPlan>(
    itemView: View,
    onItemClick: (SelectableItem<T>) -> Unit
) : ItemViewHolder<SelectableItem<T>>(itemView, onItemClick) {
    private val titleView = itemView.findViewById<TextView>(R.id.title)
    private val priceView = itemView.findViewById<TextView>(R.id.price)
    private val periodView = itemView.findViewById<TextView>(R.id.period)
    private val imageView = itemView.findViewById<ImageView>(R.id.image)

    /**
     * Read from resources on first use and kept for the holder's lifetime.
     */
    private val selectedElevation: Float by lazy {
        resources.getDimension(R.dimen.selectedElevation)
    }

    override fun bindItem(item: SelectableItem<T>) {
        titleView.text = item.item.name
        itemView.isSelected = item.selected
        // Formatting with isDetailedWithPeriod yields separate price and period texts for the two
        // views.
        item.item.price.format(resources, isDetailedWithPeriod = true).also {
            priceView.text = it.price
            periodView.text = it.period
        }
        // Both branches set the elevation and the image, because a recycled card may still carry
        // the selected look from a previous item.
        if (item.selected) {
            ViewCompat.setElevation(itemView, selectedElevation)
            imageView.setImageResource(R.drawable.checkmark)
        } else {
            ViewCompat.setElevation(itemView, 0f)
            imageView.setImageDrawable(null)
        }
    }
}
