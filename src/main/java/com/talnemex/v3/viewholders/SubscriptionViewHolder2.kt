/*
 * Binds a subscription row with title, price, validity, hold text, renewal status, an unsubscribe
 * button and a loading bar. Row clicks go to the base holder, and the unsubscribe listener set in
 * init passes the bound item to its own callback. The loading flag takes priority: while it is
 * set, the button and status are hidden and only the loading bar shows.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setInvisible
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.utils.buildIconPriceSpan
import com.talnemex.v3.utils.describePrice
import com.talnemex.v3.utils.describeRenewal
import com.talnemex.v3.utils.describeValidityDate
import com.talnemex.widgets.AppCompatProgressBar

class SubscriptionViewHolder2(
    itemView: View,
    onItemClick: (SubscriptionItem) -> Unit,
    onUnsubscribeClick: (SubscriptionItem) -> Unit
) : ItemViewHolder<SubscriptionItem>(itemView, onItemClick) {
    private val titleView = itemView.findViewById<TextView>(R.id.title)
    private val priceView = itemView.findViewById<TextView>(R.id.trial_or_price)
    private val nextBillingView = itemView.findViewById<TextView>(R.id.next_billing)
    private val holdView = itemView.findViewById<TextView>(R.id.hold)
    private val unsubscribeButton = itemView.findViewById<Button>(R.id.unsubscribe)
    private val statusView = itemView.findViewById<TextView>(R.id.status)
    private val loadingBar = itemView.findViewById<AppCompatProgressBar>(R.id.loading_bar)

    init {
        unsubscribeButton.setOnClickListener { handleUnsubscribeClick(onUnsubscribeClick) }
    }

    override fun bindItem(item: SubscriptionItem) {
        titleView.text = item.product.name
        priceView.setTextOrGone(item.describePrice())
        nextBillingView.setTextOrGone(item.describeValidityDate())
        holdView.setTextOrGone(item.buildIconPriceSpan())
        // Visible only when the item is cancelable and not loading; INVISIBLE keeps the button's
        // space so the row does not shift during loading.
        unsubscribeButton.setInvisible(!item.isCancelable || item.isLoading)
        statusView.text = item.describeRenewal()
        // The status text is always written, but shows only for an active, non-cancelable item
        // that is not loading. Cases: cancelable and idle shows the button only; active,
        // non-cancelable and idle shows the status only.
        statusView.setVisible(item.isActive && !item.isCancelable && !item.isLoading)
        loadingBar.setVisible(item.isLoading)
    }

    private fun handleUnsubscribeClick(onUnsubscribeClick: (SubscriptionItem) -> Unit) {
        // Ignored when no item is bound.
        item?.let(onUnsubscribeClick)
    }
}
