/*
 * Settles subscription payments by fetching each payment record from the server and converting it
 * with PaymentStatus.fromDto under the entry's plan.
 */
package com.talnemex.v3.entities.payments.pendings

import com.talnemex.api.ApiSubscriptions
import com.talnemex.v3.dto.subscriptions.PaymentDto
import com.talnemex.v3.items.PaymentStatus
import rx.Single

internal object SubscriptionPendingsManager: ExternalPendingsManagerBase() {

    private fun PaymentDto.toPaymentStatus(paymentForPendingCheck: PendingPayment) =
        PaymentStatus.fromDto(this, paymentForPendingCheck.planId)

    override fun observeStatus(pending: PendingPayment): Single<PaymentStatus> {
        // An entry with no paymentId always stays Pending and is only dropped by a user change.
        return (pending.paymentId?.let {
            ApiSubscriptions().getPayment(it).map {
                it.toPaymentStatus(pending)
            }
        }) ?: Single.just(PaymentStatus.Pending(pending.planId))
    }
}
