/*
 * Outcome sent to completion subscribers when a pending payment settles; the external managers set
 * error only for an error status.
 */
package com.talnemex.v3.entities.payments.pendings

import com.talnemex.analytics.PaymentInfo
import com.talnemex.v3.entities.payments.ProductIdentity
import com.talnemex.v3.items.PaymentStatus

internal class PendingCompletion(
    val productId: ProductIdentity,
    val error: PaymentStatus.Error?,
    val info: PaymentInfo?
)
