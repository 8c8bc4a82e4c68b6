package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan

fun showRentDetails(
    presenter: AudioshowDetailsPresenter,
    contentToPurchase: ContentToPurchase,
    rent: PaymentPlan.RentPlan
): suspend () -> Unit = {
    presenter.callWithView {
        // Unlike product details, the full purchase content and the rent plan both go to the
        // router.
        router.showRentDetails(contentToPurchase, rent)
    }
}
