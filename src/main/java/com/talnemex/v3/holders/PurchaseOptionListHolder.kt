/*
 * Shows the purchase options of a WithPurchases state in one list. Product items are drawn by
 * ProductViewHolder and rent plans by RentPlanViewHolder, and each gets its own click callbacks.
 * When the state is null or has no options, the list is hidden.
 */
package com.talnemex.v3.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.android.recycler.disableChangeAnimations
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.register
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.viewholders.ProductViewHolder
import com.talnemex.v3.viewholders.RentPlanViewHolder

class PurchaseOptionListHolder(
    rootView: View,
    onItemClick: (ProductItem) -> Unit,
    onPayButtonClick: (ProductItem) -> Unit,
    onRentClick: (PaymentPlan.RentPlan) -> Unit
) {
    private val productList: RecyclerView = rootView.findViewById(R.id.product_list)
    private val productAdapter = DiffAdapter.create {
        register(
            ProductItem::class.java,
            R.layout.item_product,
            maxRecycledViewsCount,
            false,
            { view -> ProductViewHolder(view, onItemClick, onPayButtonClick) },
            null
        )
        // Rent plans share the product layout; the rent callback serves both click targets
        register(
            PaymentPlan.RentPlan::class.java,
            R.layout.item_product,
            maxRecycledViewsCount,
            false,
            { view -> RentPlanViewHolder(view, onRentClick, onRentClick) },
            null
        )
    }

    init {
        productList.adapter = productAdapter
        productList.disableChangeAnimations()
        productList.isNestedScrollingEnabled = false
    }

    fun showOptions(availability: WatchAvailabilityState.WithPurchases?) {
        val options = availability?.options
        // A null state and a state with no options are both hidden. The adapter's old items are
        // kept, not cleared.
        if (options != null && options.hasOptions) {
            productList.setVisible(true)
            // Items are shown in a fixed order: products first, then rents, then purchases.
            productAdapter.setItems(options.products + options.rents + options.purchases)
        } else {
            productList.setVisible(false)
        }
    }
}
