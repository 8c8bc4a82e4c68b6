/*
 * Drives a screen that adds a card through a web form. It shows the chosen plan, price and trial
 * or charge terms, loads the form URL into a web view, and toggles layouts by payment status and
 * connection state. Messages posted by page script reach the presenter through the bridge
 * registered as "Android", and the presenter reports status back through onStatusChanged.
 * updateViews recomputes every visibility from the stored status and connection.isActive. It is
 * the StatusView callback and is also posted to the UI thread after a status change or a shown
 * payment.
 */
package com.talnemex.v3.view

import android.view.View
import android.webkit.JavascriptInterface
import android.widget.Button
import android.widget.TextView
import com.talnemex.smartphone.ResourceIds
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.NewCardPaymentCallbacks
import com.talnemex.v3.contract.NewCardPaymentContract
import com.talnemex.v3.items.NewCardPaymentStatus
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.Price
import com.talnemex.v3.items.payments.IndirectPaymentItem
import com.talnemex.widgets.ExtendedWebView

class NewCardPaymentView(
    private val webView: ExtendedWebView,
    private val planNameView: TextView,
    private val planPriceView: TextView,
    private val subscriptionPeriodView: TextView,
    private val errorLayout: View,
    private val retryButton: Button,
    private val noInternetStub: View,
    private val completeLayout: View,
    private val chargeDetails: TextView,
    private val trialDetails: TextView,
    private val mainLayout: View,
    private val loadingMessage: TextView,
    private val loadingLayout: View,
    private val notice: View?,
    private val closeFlow: () -> Unit
) : MvpView<NewCardPaymentCallbacks>(), NewCardPaymentContract {
    /**
     * The callback re-runs updateViews, which reads connection.isActive.
     */
    val connection: StatusView = StatusView { updateViews() }
    inner class JsBridge {
        @JavascriptInterface
        fun postMessage(message: String?) {
            presenter?.onWebFormMessage(message)
        }
    }

    /**
     * Starts as LOADING, so updateViews shows the loading layout until the presenter reports
     * another status.
     */
    private var status: NewCardPaymentStatus = NewCardPaymentStatus.LOADING

    init {
        webView.addJavascriptBridge(JsBridge(), "Android")
        retryButton.setOnClickListener { presenter?.onReset() }
    }

    /**
     * The field is set at once while the redraw is posted through runOnUi, so a status can be
     * reported from any thread.
     */
    override fun onStatusChanged(status: NewCardPaymentStatus) {
        this.status = status
        ThreadUtils.runOnUi { updateViews() }
    }

    /**
     * When offline, every layout except the no-internet stub is hidden. When online, the error,
     * complete and loading layouts follow the status flags and the main form hides while a step is
     * in progress. The notice shows when offline or when the status is error, complete or loading.
     */
    private fun updateViews() {
        noInternetStub.setVisible(!connection.isActive)
        errorLayout.setVisible(connection.isActive && status.isError)
        completeLayout.setVisible(connection.isActive && status.isComplete)
        mainLayout.setVisible(connection.isActive && !status.isInProgress)
        loadingLayout.setVisible(connection.isActive && status.isLoading)
        notice?.setVisible(
            !connection.isActive || status.isError || status.isComplete || status.isLoading
        )

        // Only CREATING and PROCESSING have a message; for any other status the text is cleared
        // and then hidden.
        val messageText: String? = when (status) {
            NewCardPaymentStatus.CREATING -> resources.getString(ResourceIds.loading_spinner_processing_payment)
            NewCardPaymentStatus.PROCESSING -> resources.getString(ResourceIds.payment_processing)
            else -> null
        }
        loadingMessage.text = messageText
        loadingMessage.setVisible(!loadingMessage.text.isNullOrEmpty())
        // Focus goes to the retry button only when an error occurs while online.
        if (connection.isActive && status.isError) {
            retryButton.requestFocus()
        }
    }

    override fun showPayment(payment: IndirectPaymentItem) {
        planNameView.text = payment.plan.name
        val price =
            payment.paymentMethod.getFormattedPrice(
                resources
            )
        // For a trial, the price and trial lines come from the payment method's formatted price,
        // and the charge line is set only when a charge date exists. Otherwise the plan price is
        // formatted for the payment method type, and the charge date fills the charge template.
        if (payment.paymentMethod.price is Price.Trial) {
            planPriceView.text = price.price
            trialDetails.text = price.trialMessage
            chargeDetails.text = payment.formattedChargeDate?.let {
                resources.getString(ResourceIds.deferred_charge_on)
            }
        } else {
            planPriceView.text =
                payment.plan.price.format(
                    resources,
                    payment.paymentMethod.type
                ).price
            trialDetails.text = resources.getString(ResourceIds.buy_package_conditions)
            chargeDetails.text = payment.formattedChargeDate?.let {
                resources
                    .getString(ResourceIds.charge_on_purchase_date, it)
            }
        }

        // Subscription plans use the period-name template, or a default string when the name is
        // null. Rent plans use the period description and leave the text null when it is absent.
        subscriptionPeriodView.text = when (payment.plan) {
            is PaymentPlan.SubscriptionPlan -> payment
                .plan
                .price
                .period
                .name
                ?.let {
                    resources.getString(ResourceIds.pay_plan_subscription_period_classifier_name_template, it)
                } ?: resources.getString(ResourceIds.pay_plan_subscription_period_default)
            is PaymentPlan.RentPlan -> payment.plan.price.period.description?.let { resources.getString(ResourceIds.pay_plan_period_template, it) }
        }

        // The URL is loaded after all text fields are filled, and the visibility refresh is posted
        // last so the layouts match the current status.
        webView.setUrl(payment.url)
        scheduleRefresh()
    }

    private fun scheduleRefresh() {
        ThreadUtils.runOnUi { updateViews() }
    }

    /**
     * Closing is handed to the closeFlow lambda supplied to the constructor.
     */
    override fun onClose() {
        closeFlow()
    }
}
