/*
 * Turns the payment event streams into analytics calls. bind subscribes to the pending-payments
 * list and to completion events. The two private sets remember which products already had their
 * open and start events sent, so each event goes out at most once until that product's completion
 * clears it. createPaymentInfo is separate and builds a PaymentInfo from a plan without touching
 * the sets.
 */
package com.talnemex.v3.entities.payments

import com.talnemex.analytics.AnalyticsTracker
import com.talnemex.analytics.PaymentInfo
import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.v3.entities.payments.pendings.PendingCompletion
import com.talnemex.v3.entities.payments.pendings.PendingPayment
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.WithTimestamp

object PaymentAnalytics {
    private val sentIdentities = HashSet<ProductIdentity>()
    private val pendingIdentities = HashSet<ProductIdentity>()

    @JvmStatic
    fun bind() {
        // Each emission is the whole current pending list, so products already sent are filtered
        // out to avoid repeating start events on every update.
        PendingsAggregator.observePendingPayments()
            .map { it.extractProducts() }
            .subscribeBy {
                it
                    .filterNot { product -> product.productId in sentIdentities }
                    .forEach { product -> trackIdentity(product.productId) }
            }
        PendingsAggregator.observePaymentCompleted()
            .map { it.extractPayment() }
            .subscribeBy { pendingPayment -> applyPendingPayment(pendingPayment) }
    }

    private fun WithTimestamp<List<PendingPayment>>.extractProducts() = this.data

    private fun WithTimestamp<PendingCompletion>.extractPayment() = this.data

    /**
     * Finish and payment events fire only on success, but both sets are cleared either way, so the
     * same product showing up as pending again is tracked as a new start.
     */
    private fun applyPendingPayment(payment: PendingCompletion) {
        if (payment.error == null) {
            AnalyticsTracker.trackPaymentFinish(payment.productId)
            if (payment.info != null)
                AnalyticsTracker.trackPayment(payment.info)
        }
        sentIdentities -= payment.productId
        pendingIdentities -= payment.productId
    }

    @JvmStatic
    fun createPaymentInfo(
        plan: PaymentPlan,
        namePrefix: String?,
        source: String? = null
    ): PaymentInfo {
        val id = plan.id
        val isRent = plan is PaymentPlan.RentPlan
        // With prefix "promo" and plan name "Gold" the name becomes "promo/Gold"; a null prefix
        // leaves just "Gold".
        val name = namePrefix?.let { "$it/${plan.name}" } ?: plan.name
        val priceValue = plan.price.money.value
        val currencyString = plan.price.money.currency
        // Rent plans report their type key; any other plan is reported as "subscription".
        val kind = if (isRent) (plan as PaymentPlan.RentPlan).type.key else "subscription"

        return PaymentInfo(source, id, name, priceValue, currencyString, kind)
    }

    /**
     * The open event is sent before the start event, and each is guarded by its own set.
     */
    private fun trackIdentity(identity: ProductIdentity) {
        if (identity !in pendingIdentities) {
            sendPendingIdentity(identity)
        }
        if (identity !in sentIdentities) {
            AnalyticsTracker.trackPaymentStart(identity)
            sentIdentities += identity
        }
    }

    private fun sendPendingIdentity(identity: ProductIdentity) {
        if (identity !in pendingIdentities) {
            AnalyticsTracker.trackSubscriptionOpen(identity)
            pendingIdentities += identity
        }
    }
}
