/*
 * One payment awaiting confirmation; local entries leave paymentId null, while external ones use
 * it to query the server.
 */
package com.talnemex.v3.entities.payments.pendings

import com.talnemex.analytics.PaymentInfo
import com.talnemex.v3.entities.payments.ProductIdentity

internal class PendingPayment(
    val planId: String,
    val productId: ProductIdentity,
    val paymentId: String? = null,
    val info: PaymentInfo?
)
