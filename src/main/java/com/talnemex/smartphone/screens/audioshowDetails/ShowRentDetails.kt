/*
 * Returns an action that opens the rent details screen for the given content and rent plan; it
 * does nothing when getView returns null.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan

internal fun showRentDetails(
    presenter: AudioshowDetailsPresenter,
    contentToPurchase: ContentToPurchase,
    rent: PaymentPlan.RentPlan
): suspend () -> Unit = {
    presenter.getView()?.run {
        navigator.showRentDetails(contentToPurchase, rent)
    }
}
