/*
 * Opens the rent plan screen for the given content and plan, which may be null, after clearing the
 * presenter's purchase-in-progress flag.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan

internal class RentDetailsViewAction(
    private val presenter: OnlinePlayerScreenPresenter,
    private val content: ContentToPurchase,
    private val rentPlan: PaymentPlan.RentPlan?
) : (OnlinePlayerView) -> Unit {

    override fun invoke(view: OnlinePlayerView) = with(view) {
        presenter.isPurchaseInProgress = false
        navigation.openRentPlan(content, rentPlan)
    }
}
