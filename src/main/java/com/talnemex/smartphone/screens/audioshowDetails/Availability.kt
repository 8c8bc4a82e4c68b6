/*
 * Pairs a WatchAvailabilityState with the callbacks the view invokes for each availability action:
 * going to purchases, products, rents, sign-in or subscriptions, answering the adult check or
 * EULA, and opening product or rent details.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.WatchAvailabilityState

data class Availability(
        val state: WatchAvailabilityState,
        val goToPurchases: () -> Unit,
        val goToProducts: () -> Unit,
        val goToRents: () -> Unit,
        val onAdultCheckAccepted: () -> Unit,
        val onAdultCheckDeclined: () -> Unit,
        val onEulaAccepted: () -> Unit,
        val goToSignIn: () -> Unit,
        val goToSubscriptions: () -> Unit,
        val showProductDetails: (ProductItem) -> Unit,
        val showRentDetails: (PaymentPlan.RentPlan) -> Unit
)
