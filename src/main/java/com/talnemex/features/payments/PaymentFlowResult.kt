package com.talnemex.features.payments

import com.talnemex.v3.items.AcceptanceData
import com.talnemex.v3.items.ProductPaymentStatus
import com.talnemex.v3.items.payments.IndirectPaymentItem

/**
 * Where a payment flow stopped: done, or the step the user must take, with what that step shows.
 */
data class PaymentFlowResult(
    val params: PaymentParams,
    val paymentStatus: ProductPaymentStatus,
    val acceptanceData: AcceptanceData? = null,
    val indirectPayment: IndirectPaymentItem? = null
)
