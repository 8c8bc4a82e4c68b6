/*
 * Builds the channel details screen from four child holders: a favorites header, an expandable
 * description footer, purchase options with product recommendations, and an EPG list. The
 * constructor passes each callback to the holder that uses it, and bind sends one channel's data
 * to all of them. A null channel only clears the EPG list; the header, footer and purchase views
 * keep what they last showed.
 */
package com.talnemex.v3.holders

import android.view.View
import com.talnemex.smartphone.R
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.smartphone.screens.player.online.PlayerContent

class ProductDetailsHolder(
    rootView: View,
    addToFavorites: () -> Unit,
    removeFromFavorites: () -> Unit,
    goToProducts: () -> Unit,
    goToRents: () -> Unit,
    goToPurchases: () -> Unit,
    goToSeasonsPurchaseOptions: () -> Unit,
    onEventClick: (ProgramEventItem) -> Unit,
    onProductClick: (ProductItem) -> Unit,
    onProductPriceClick: (ProductItem) -> Unit,
    onRentClick: (PaymentPlan.RentPlan) -> Unit
) {
    /**
     * Each child holder looks up its view by id in rootView, so the layout must contain header,
     * footer, purchase, product_recommendations and epgContainer.
     */
    private val headerHolder = FavoritesHolder(
        rootView.findViewById(R.id.header),
        addToFavorites,
        removeFromFavorites
    )
    private val footerHolder = ExpandableDescriptionHolder(rootView.findViewById(R.id.footer))
    private val purchaseOptionsHolder = PurchaseOptionsHolder(
        rootView.findViewById(R.id.purchase),
        goToProducts,
        goToRents,
        goToPurchases,
        goToSeasonsPurchaseOptions,
        rootView.findViewById(R.id.product_recommendations),
        onProductClick,
        onProductPriceClick,
        onRentClick
    )

    private val epgHolder = EpgViewHolder(
        rootView.findViewById(R.id.epgContainer),
        onEventClick
    )

    private var currentTitle: String? = null

    fun bind(item: PlayerContent.Channel?, watchAvailabilityState: WatchAvailabilityState) {
        item?.let {
            headerHolder.bind(item.item.info, it.item.favorite)
            footerHolder.bind(item.item.info)
            // Purchase options are passed only for WithPurchases; any other availability
            // state passes null.
            purchaseOptionsHolder.bindOptions((watchAvailabilityState as? WatchAvailabilityState.WithPurchases))
            epgHolder.setEvents(item.item.eventsByDay)
        } ?: run {
            // Passing an empty list, rather than skipping the call, keeps the previous channel's
            // events off the screen.
            epgHolder.setEvents(emptyList())
            currentTitle = null
        }
    }
}
