/*
 * A view action that opens payment plans for the content with the EST plan type.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan

internal class PurchaseContentAction(
        private val presenter: OnlinePlayerScreenPresenter,
        private val content: ContentToPurchase
) : (OnlinePlayerView) -> Unit {
    override fun invoke(view: OnlinePlayerView) {
        // Clears the presenter's resume flag before leaving for the payment screen.
        presenter.shouldResume = false
        view.navigation.showPaymentPlans(content, PaymentPlan.RentPlan.Type.EST)
    }
}
