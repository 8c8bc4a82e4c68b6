/*
 * Holds a started payment that the user finishes outside the app, with the method, plan and
 * product it pays for. The three factory functions build it from server responses, and each turns
 * a missing URL into an empty string. paymentInfo is @Transient, so it comes back null after the
 * item is serialized, for example inside a page Bundle.
 */
package com.talnemex.v3.items.payments

import com.talnemex.analytics.PaymentInfo
import com.talnemex.v3.dto.ExternalPaymentFormDto
import com.talnemex.v3.dto.subscriptions.PaymentDto
import com.talnemex.v3.entities.payments.ProductIdentity
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.Price
import java.io.Serializable
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * A started payment the user completes elsewhere: the page to open (url), and what it pays for.
 */
data class IndirectPaymentItem(
    val paymentMethod: IndirectPaymentMethodItem,
    val plan: PaymentPlan,
    val productIdentity: ProductIdentity,
    val url: String,
    val orderId: String?,
    val requiresBrowser: Boolean,
    val description: String?,
    @Transient val paymentInfo: PaymentInfo?
) : Serializable {

    /**
     * The date the plan is first charged, formatted for display: after the trial for a trial
     * price, else today.
     */
    val formattedChargeDate: String?
        get() {
            // Only a Trial price with a trial period adds a delay. Any other price type, or a null
            // period, gives 0, so today's date is shown.
            val delay = (paymentMethod.price as? Price.Trial)?.trialPeriod?.toTimeInterval(TimeUnit.MILLISECONDS) ?: 0L
            // The date is formatted in MEDIUM style for the device's default locale.
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(System.currentTimeMillis() + delay))
        }

    companion object {
        /**
         * A provider page always needs a browser and has no description; the order id is the
         * form's id.
         */
        fun externalPayment(
            dto: ExternalPaymentFormDto,
            paymentMethod: IndirectPaymentMethodItem,
            plan: PaymentPlan,
            productIdentity: ProductIdentity,
            paymentInfo: PaymentInfo?
        ) = IndirectPaymentItem(paymentMethod, plan, productIdentity, dto.url.orEmpty(), dto.id, true, null, paymentInfo)

        fun newCardPayment(
            dto: PaymentDto,
            paymentMethod: IndirectPaymentMethodItem,
            plan: PaymentPlan,
            productIdentity: ProductIdentity,
            requiresBrowser: Boolean,
            paymentInfo: PaymentInfo?
        ) = IndirectPaymentItem(paymentMethod, plan, productIdentity, dto.redirectUrl.orEmpty(), dto.id, requiresBrowser, null, paymentInfo)

        /**
         * A cash payment never opens a browser. The description is the method's name when it is a
         * CashPaymentMethod, else null.
         */
        fun cashPayment(
            dto: PaymentDto,
            paymentMethod: IndirectPaymentMethodItem,
            plan: PaymentPlan,
            productIdentity: ProductIdentity,
            paymentInfo: PaymentInfo?
        ) = IndirectPaymentItem(
            paymentMethod, plan, productIdentity, dto.redirectUrl.orEmpty(), dto.id, false,
            (paymentMethod as? CashPaymentMethod)?.name, paymentInfo
        )
    }
}
