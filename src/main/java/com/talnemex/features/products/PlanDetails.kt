/*
 * Holds a plan id with its payment methods and conflict names.
 */
package com.talnemex.features.products

import com.talnemex.v3.items.payments.PaymentMethodItem

data class PlanDetails(
    val planId: String,
    val paymentMethods: List<PaymentMethodItem>,
    val conflictNames: List<String>
)
