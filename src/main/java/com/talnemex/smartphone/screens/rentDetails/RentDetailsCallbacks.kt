/*
 * Receives the user's choices on the rent screen: a rent plan or a payment method item.
 */
package com.talnemex.smartphone.screens.rentDetails

import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.payments.PaymentMethodItem

interface RentDetailsCallbacks {
    fun onPlanSelected(plan: PaymentPlan.RentPlan)
    fun onPaymentMethodSelected(item: PaymentMethodItem)
}
