/*
 * Fills the payment screen from an indirect payment item: the plan name, the price formatted for
 * the payment method type, a period line, and the payment URL loaded into the web view. The period
 * line depends on the plan kind.
 */
package com.talnemex.v3.view

import android.widget.TextView
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.IndirectPaymentView
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.payments.IndirectPaymentItem
import com.talnemex.widgets.ExtendedWebView
import com.talnemex.smartphone.ResourceIds

/**
 * View for [IndirectPaymentView] interface. Updates passed textViews with data from payment
 */
class PaymentPlanView(
    private val webView: ExtendedWebView,
    private val planNameView: TextView,
    private val planPriceView: TextView,
    private val subscriptionPeriodView: TextView

) : MvpView<Any>(), IndirectPaymentView {
    override fun showPayment(payment: IndirectPaymentItem) {
        planNameView.text = payment.plan.name
        planPriceView.text = payment.plan.price.format(resources, payment.paymentMethod.type).text
        // A subscription with a period description reads as recurring every that period, and one
        // without a description reads as recurring unlimited. Rent plans use a one-time text built
        // from the description.
        subscriptionPeriodView.text = when (val planItem = payment.plan) {
            is PaymentPlan.SubscriptionPlan -> {
                planItem.price.period.description?.let {
                    resources.getString(ResourceIds.recurrently_every_s, it)
                } ?: resources.getString(ResourceIds.recurrently_every_unlimited)
            }
            is PaymentPlan.RentPlan -> planItem.price.period.description?.let { resources.getString(ResourceIds.one_time_by_s, it) }
        }
        webView.setUrl(payment.url)
    }
}
