package com.talnemex.data.subscriptions

/** An invoice created before paying for a plan. */
data class InvoiceData(
    val id: String = "",
    val status: String? = null,
    val planId: String? = null,
    val paymentMethodType: String? = null
)
