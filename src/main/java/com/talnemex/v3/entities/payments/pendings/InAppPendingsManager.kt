/*
 * Settles in-app purchases by asking the server for each payment's validation status.
 */
package com.talnemex.v3.entities.payments.pendings

import com.talnemex.api.ApiSubscriptions
import com.talnemex.data.subscriptions.InAppValidationData
import com.talnemex.v3.items.PaymentStatus
import rx.Single

internal object InAppPendingsManager: ExternalPendingsManagerBase() {

    private fun InAppValidationData.toPaymentStatus(paymentForPendingCheck: PendingPayment) =
        if (isPending) PaymentStatus.Pending(paymentForPendingCheck.planId) else PaymentStatus.Purchased

    /**
     * Without a paymentId the entry is always reported Pending, so polling never removes it;
     * validation data maps only to Pending or Purchased.
     */
    override fun observeStatus(pending: PendingPayment): Single<PaymentStatus> {
        return (pending.paymentId?.let { paymentId ->
            ApiSubscriptions().getInAppValidationStatus(paymentId).map {
                it.toPaymentStatus(pending)
            }
        }) ?: Single.just(PaymentStatus.Pending(pending.planId))
    }
}
