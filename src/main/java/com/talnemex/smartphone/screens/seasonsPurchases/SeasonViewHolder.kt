/*
 * Binds one SeasonInfo into a list row with the season title, up to three offer buttons
 * (subscription, rent, purchase), a loading spinner, an error line and an access status line.
 * Offers appear only when no payment is pending and there is no access state. The spinner appears
 * only while a payment is pending and there is no access state. Button clicks pass the bound item
 * back through the three callbacks given at construction.
 */
package com.talnemex.smartphone.screens.seasonsPurchases

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.features.purchases.AccessState
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds

class SeasonViewHolder(
    itemView: View,
    onSubscriptionClick: (SeasonInfo) -> Unit,
    onPurchaseClick: (SeasonInfo) -> Unit,
    onRentClick: (SeasonInfo) -> Unit
) : ItemViewHolder<SeasonInfo>(itemView) {
    private val title: TextView = itemView.findViewById(ResourceIds.title)
    private val subscriptionContainer: LinearLayout = itemView.findViewById(ResourceIds.subscription_container)
    private val subscriptionButton: Button = itemView.findViewById(ResourceIds.subscription_button)
    private val rentContainer: LinearLayout = itemView.findViewById(ResourceIds.rent_container)
    private val rentButton: Button = itemView.findViewById(ResourceIds.rent_button)
    private val purchaseContainer: LinearLayout = itemView.findViewById(ResourceIds.purchase_container)
    private val purchaseButton: Button = itemView.findViewById(ResourceIds.purchase_button)
    private val loadingIndicator: ProgressBar = itemView.findViewById(ResourceIds.loading_indicator)
    private val errorView: TextView = itemView.findViewById(ResourceIds.error)
    private val purchasedText: TextView = itemView.findViewById(ResourceIds.purchased_text)

    init {
        // Listeners read the bound item at click time, so a recycled row reports its current
        // season; before any bind a click does nothing.
        rentButton.setOnClickListener { item?.let { onRentClick(it) } }
        subscriptionButton.setOnClickListener { item?.let { onSubscriptionClick(it) } }
        purchaseButton.setOnClickListener { item?.let { onPurchaseClick(it) } }
    }

    override fun bindItem(item: SeasonInfo) {
        title.text = resources.getString(StringIds.season_number, item.number.toString())
        // Offers are hidden while a payment is pending or once the season is already accessible
        val subscriptionOptions = if (!item.hasPendingPayment && item.purchaseStatus == null) {
            item.subscriptionOptions
        } else {
            null
        }
        // Button text is set only for a shown offer; a hidden container keeps its old text.
        subscriptionOptions?.let { subscriptionButton.text = it.price.getDisplayPrice(resources) }
        subscriptionContainer.setVisible(subscriptionOptions != null)

        val rentPrice = if (!item.hasPendingPayment && item.purchaseStatus == null) {
            item.rentPrice
        } else {
            null
        }
        rentPrice?.let { rentButton.text = it.getDisplayPrice(resources) }
        rentContainer.setVisible(rentPrice != null)

        val purchasePrice = if (!item.hasPendingPayment && item.purchaseStatus == null) {
            item.purchasePrice
        } else {
            null
        }
        purchasePrice?.let { purchaseButton.text = it.getDisplayPrice(resources) }
        purchaseContainer.setVisible(purchasePrice != null)

        // Example: pending true with a null status shows the spinner and hides all three offers;
        // status Active hides the offers and the spinner and shows the active-access text.
        loadingIndicator.setVisible(item.hasPendingPayment && item.purchaseStatus == null)

        // The error line does not depend on the offers, so it can show next to the buttons or the
        // spinner; null hides it.
        errorView.setTextOrGone(item.error?.describe(resources))
        purchasedText.setTextOrGone(
            when(item.purchaseStatus) {
                null -> null
                is AccessState.Active -> resources.getString(StringIds.access_active)
                is AccessState.Unavailable -> resources.getString(StringIds.access_unavailable)
                is AccessState.RentActivated -> resources.getString(StringIds.rent_activated, item.purchaseStatus.availableForDuration.formatted)
                is AccessState.Rented -> resources.getString(StringIds.rented_period, item.purchaseStatus.startWatchingInPeriod.formatted, item.purchaseStatus.availableForDuration.formatted)
            }
        )
    }
}
