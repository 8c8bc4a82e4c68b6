package com.talnemex.analytics

/**
 * What the e-commerce analytics report about one payment. orderId and paymentId are filled in
 * once the backend has answered.
 */
data class PaymentInfo(
    var orderId: String?,
    val productId: String,
    val productName: String,
    val amountInCents: Long,
    val currencyCode: String?,
    val category: String
) {
    var paymentId: String? = null

    val transactionId: String?
        get() = orderId?.takeIf { it.isNotEmpty() } ?: paymentId
}
