package com.talnemex.features.products

import com.talnemex.v3.items.payments.PaymentMethodItem

/**
 * Groups a plan id with its payment methods and conflicting product names.
 */
data class PlanDetails(
    val planId: String,
    val paymentMethods: List<PaymentMethodItem>,
    val conflictNames: List<String>
)
