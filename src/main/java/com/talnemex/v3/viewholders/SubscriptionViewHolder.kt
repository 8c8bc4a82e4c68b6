/*
 * Binds a SubscriptionItem into a row with a status area and three text lines for price, validity
 * date and hold information. Each text line is hidden when its text is absent. No item-click
 * callback is passed to the base holder. Only the unsubscribe button reports back, with the item
 * bound at the moment of the click.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.utils.buildIconPriceSpan
import com.talnemex.v3.utils.describePrice
import com.talnemex.v3.utils.describeValidityDate

class SubscriptionViewHolder(itemView: View,
                             onUnsubscribeClick: (item: SubscriptionItem) -> Unit) : ItemViewHolder<SubscriptionItem>(itemView) {
    private val activeLabel: Button
    private val unsubscribeButton: Button
    private val cancelingInProgressIndicator: FrameLayout
    private val trialOrPrice: TextView
    private val nextBillingOrExpires: TextView
    private val holdSubscription: TextView

    init {
        activeLabel = itemView.findViewById(R.id.active_subscription_label)
        unsubscribeButton = itemView.findViewById(R.id.unsubscribe_button)
        cancelingInProgressIndicator = itemView.findViewById(R.id.cancelation_indicator_root)
        trialOrPrice = itemView.findViewById(R.id.trial_or_price)
        nextBillingOrExpires = itemView.findViewById(R.id.next_billing_or_expires)
        holdSubscription = itemView.findViewById(R.id.subscription_hold)
        unsubscribeButton.setOnClickListener { item?.let { onUnsubscribeClick(it) } }
    }

    override fun bindItem(item: SubscriptionItem) {
        // The three status views exclude each other. While canceling, only the indicator shows.
        // Otherwise canUnsubscribe chooses between the button and the active label. For example,
        // isCanceling=false and canUnsubscribe=true shows only the unsubscribe button.
        activeLabel.setVisible(!item.isCanceling && !item.canUnsubscribe)
        unsubscribeButton.setVisible(!item.isCanceling && item.canUnsubscribe)
        cancelingInProgressIndicator.setVisible(item.isCanceling)
        // Each line's text comes from an extension helper on the item, and setTextOrGone hides the
        // line when the helper gives no text.
        trialOrPrice.setTextOrGone(item.describePrice())
        nextBillingOrExpires.setTextOrGone(item.describeValidityDate())
        holdSubscription.setTextOrGone(item.buildIconPriceSpan())
    }
}
