/*
 * A view action that clears the presenter's resume flag, then opens payment plans for the content
 * with the TVOD plan type.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan

internal class RentContentAction(
        private val presenter: OnlinePlayerScreenPresenter,
        private val content: ContentToPurchase
) : (OnlinePlayerView) -> Unit {
    override fun invoke(view: OnlinePlayerView) {
        presenter.shouldResume = false
        view.navigation.showPaymentPlans(content, PaymentPlan.RentPlan.Type.TVOD)
    }
}
