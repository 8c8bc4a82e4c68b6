/*
 * Shows payment plans in a horizontally snapping carousel and reports selection changes. Scrolling
 * a card to the center fires the item-changed listener, which posts selectPlanAt, so
 * onPlanSelected runs only for a plan other than the bound selectedId. Tapping a card scrolls to
 * it; if the card is already centered, the tap passes the bound payment methods to
 * onSelectedPlanClicked instead. bindItem rebuilds the cards with their selected flags, jumps the
 * pager to the selected plan and fills the price info line.
 */
package com.talnemex.smartphone.screens.productDetails

import android.view.View
import android.widget.TextView
import app.android.recycler.disableChangeAnimations
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.difflist.register
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.smartphone.R
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.SelectableItem
import com.talnemex.v3.items.payments.PaymentMethodItem
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

class PlansListViewHolder<T : PaymentPlan>(
    itemView: View,
    private val onPlanSelected: (T) -> Unit,
    private val onSelectedPlanClicked: (List<PaymentMethodItem>) -> Unit
) : ItemViewHolder<PlansListItem<T>>(itemView) {

    private val pager = itemView.findViewById<DiscreteScrollView>(R.id.pager)
    private val selectedPlanPriceInfo = itemView.findViewById<TextView>(R.id.selected_plan_price_info)

    private val adapter = DiffAdapter.create {
        register<SelectableItem<T>>(
            layoutId = R.layout.plan_card,
            maxCachedCount = maxRecycledViewsCount,
            viewHolder = { view ->
                PlanCardViewHolder<T>(view) { planItem ->
                    item?.plans?.indexOfFirst { it.id == planItem.id }?.takeIf { it >= 0 }?.let { clickedPosition ->
                        if (pager.currentItem == clickedPosition) {
                            notifyPlanClicked(item?.plans?.get(clickedPosition))
                        } else {
                            pager.smoothScrollToPosition(clickedPosition)
                        }
                    }
                }
            }
        )
    }

    init {
        pager.disableChangeAnimations()
        pager.setNestedScrollingEnabled(false)
        pager.setHasFixedSize(true)
        // Cards animate between positions in 200 ms, and cards away from the center shrink to 90%
        // scale.
        pager.setItemTransitionTimeMillis(200)
        pager.setItemTransformer(ScaleTransformer.Builder()
            .setMinScale(0.9f)
            .build())
        pager.adapter = adapter
        pager.addOnItemChangedListener { _, position -> onPageSelected(position) }
    }

    private fun notifyPlanClicked(plan: T?) {
        val paymentMethods = item?.paymentMethods ?: emptyList()
        onSelectedPlanClicked(paymentMethods)
    }

    private fun onPageSelected(position: Int) {
        // Posting defers the selection until after the listener callback returns.
        pager.post {
            selectPlanAt(position)
        }
    }

    private fun selectPlanAt(position: Int) {
        selectPlan(item?.plans?.getOrNull(position))
    }

    // Only reports plans that differ from the currently selected one
    private fun selectPlan(plan: T?) {
        plan
            ?.takeIf { it.id != item?.selectedId }
            ?.let(onPlanSelected)
    }

    override fun bindItem(item: PlansListItem<T>) {
        adapter.setItems(item.plans.map { SelectableItem(it, it.id == item.selectedId) })
        // Skipped when selectedId matches no plan. The jump happens only when the pager is not
        // already at that position, and it skips the smooth animation that a tap uses.
        item.plans.indexOfFirst { it.id == item.selectedId }.takeIf { it >= 0 }?.let { selectedIndex ->
            if (pager.currentItem != selectedIndex) {
                pager.scrollToPosition(selectedIndex)
            }
        }
        val selectedPlan = item.plans.find { it.id == item.selectedId }
        // TVOD rentals show their rent and watch periods, EST rentals an empty string, and any
        // non-rent plan null.
        val selectedPlanPriceInfoString = when(selectedPlan) {
            is PaymentPlan.RentPlan -> when(selectedPlan.type) {
                PaymentPlan.RentPlan.Type.TVOD -> resources.getString(
                    R.string.tvod_price_info,
                    selectedPlan.price.rentPeriod.formatted,
                    selectedPlan.price.watchPeriod.formatted
                )
                PaymentPlan.RentPlan.Type.EST -> ""
            }
            else -> null
        }
        selectedPlanPriceInfo.setTextOrGone(selectedPlanPriceInfoString)
    }
}
