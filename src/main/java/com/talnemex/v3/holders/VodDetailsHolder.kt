/*
 * Fills the match details screen: event info with a reminder callback, purchase options with
 * recommendations, an HTML description with clickable links, and a horizontal row of highlights.
 * The child holders are created once in the constructor, and bind pushes one match's data into all
 * of them. A null match leaves every view showing its previous content.
 */
package com.talnemex.v3.holders

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.utils.DiffAdapterUtils
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.navigation.Router
import com.talnemex.smartphone.screens.player.online.PlayerContent
import app.android.html.htmlToSpanned

class VodDetailsHolder(
    router: Router,
    private val rootView: View,
    onReminderClick: (ProgramEventInfoItem) -> Unit,
    goToProducts: () -> Unit,
    goToRents: () -> Unit,
    goToPurchases: () -> Unit,
    goToSeasonsPurchaseOptions: () -> Unit,
    onProductClick: (ProductItem) -> Unit,
    onProductPriceClick: (ProductItem) -> Unit,
    onRentClick: (PaymentPlan.RentPlan) -> Unit
) {
    private val infoHolder = EventInfoHolder(rootView.findViewById(R.id.info), onReminderClick)
    private val purchaseOptionsHolder = PurchaseOptionsHolder(
        rootView.findViewById(R.id.purchases),
        goToProducts,
        goToRents,
        goToPurchases,
        goToSeasonsPurchaseOptions,
        rootView.findViewById(R.id.product_recommendations),
        onProductClick,
        onProductPriceClick,
        onRentClick
    )
    private val descriptionView = rootView.findViewById<TextView>(R.id.description)
    /**
     * This view is both the highlights holder's root and the view hidden when there are no
     * highlights.
     */
    private val highlightsView = rootView.findViewById<View>(R.id.highlights)
    private val highlightsHolder =
        HighlightsHolder(highlightsView, DiffAdapterUtils.instance.createHorizontalAdapter(router))

    init {
        // Links in the spanned description only respond to taps with this movement method.
        descriptionView.movementMethod = LinkMovementMethod.getInstance()
    }

    fun bind(item: PlayerContent.Match?, watchAvailabilityState: WatchAvailabilityState) {
        item?.let {
            // The onReminderClick callback reaches the user through EventInfoHolder's icon, which
            // is clickable only for future events.
            infoHolder.bind(item.item.info)
            // Only WithPurchases carries options; any other state binds null.
            purchaseOptionsHolder.bindOptions(watchAvailabilityState as? WatchAvailabilityState.WithPurchases)
            descriptionView.setTextOrGone(it.item.descriptionHtml.htmlToSpanned())

            // The holder is still bound when the list is empty, so the empty list replaces earlier
            // highlights in the adapter.
            highlightsView.setVisible(!item.item.highlights.isEmpty())
            highlightsHolder.bind(
                rootView.resources.getString(R.string.highlights),
                item.item.highlights
            )
        }
    }
}
