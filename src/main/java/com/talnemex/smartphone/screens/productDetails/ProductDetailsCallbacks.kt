/*
 * Actions the product-details UI reports back: choosing a plan, showing or choosing a payment
 * method, unsubscribing and asking for more information.
 */
package com.talnemex.smartphone.screens.productDetails

import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.payments.PaymentMethodItem

interface ProductDetailsCallbacks {
    fun onPlanSelected(plan: PaymentPlan.SubscriptionPlan)
    fun showPaymentMethods(methods: List<PaymentMethodItem>)
    fun onUnsubscribeClick()
    fun onPaymentMethodClick(method: PaymentMethodItem)
    fun onMoreInfoClick()
}
