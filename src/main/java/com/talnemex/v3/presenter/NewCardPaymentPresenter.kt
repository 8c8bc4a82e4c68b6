/*
 * Tracks a card payment made in a web form. Each message from the form is parsed as JSON, and its
 * "event" string is mapped to a NewCardPaymentStatus and forwarded to the view. The first
 * transition into COMPLETED refreshes the cards, records a pending subscription payment and starts
 * a delayed task that closes the view. The current status is cached, so a view that attaches later
 * receives it straight away.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.utils.DebugLog
import com.talnemex.v3.contract.NewCardPaymentCallbacks
import com.talnemex.v3.contract.NewCardPaymentView
import com.talnemex.v3.entities.PaymentCardsManager
import com.talnemex.v3.entities.payments.pendings.SubscriptionPendingsManager
import com.talnemex.v3.interactors.auth2.DelayedCompletableInteractor
import com.talnemex.v3.items.NewCardPaymentStatus
import com.talnemex.v3.items.payments.IndirectPaymentItem
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

class NewCardPaymentPresenter(private val payment: IndirectPaymentItem) : MvpPresenter<NewCardPaymentView>(), NewCardPaymentCallbacks {
    /**
     * Sets the 5-second delay between completion and closing the screen.
     */
    private val statusPoller = DelayedCompletableInteractor(5, TimeUnit.SECONDS)
    private var status: NewCardPaymentStatus = NewCardPaymentStatus.LOADING

    /**
     * The view is told first, and the old status is compared before being overwritten. A repeated
     * COMPLETED therefore skips completePayment, while IDLE followed by COMPLETED triggers it
     * again.
     */
    private fun updateStatus(status: NewCardPaymentStatus) {
        view?.onStatusChanged(status)
        // Payment completion is handled only once per transition to COMPLETED
        if (status == NewCardPaymentStatus.COMPLETED && this.status != status) {
            completePayment()
        }
        this.status = status
    }

    private fun completePayment() {
        PaymentCardsManager.refreshCards()
        runWhenViewAttached(statusPoller.toTask {
            view?.onClose()
        })
        // A pending payment is recorded only when both orderId and productIdentity are non-null.
        payment.orderId?.let { orderId ->
            payment.productIdentity?.let { pid ->
                SubscriptionPendingsManager.addPendingPayment(orderId, pid, payment.plan.id, payment.paymentInfo)
            }
        }
    }

    private fun handleWebEvent(event: String?) {
        DebugLog.logWebEvent(this, "handleWebFormEvent", event)
        if (event == null) return
        // Events that fromEvent cannot map are ignored and leave the status unchanged.
        NewCardPaymentStatus.fromEvent(event)?.let { newStatus ->
            updateStatus(newStatus)
        }
    }

    /**
     * Going back to IDLE also allows a later COMPLETED to run completion again.
     */
    override fun onReset() {
        updateStatus(NewCardPaymentStatus.IDLE)
    }

    override fun onViewAttached() {
        super.onViewAttached()
        view?.showPayment(payment)
        view?.onStatusChanged(status)
    }

    /**
     * Malformed JSON or a missing "event" key throws JSONException, which is only printed, so the
     * status stays as it was.
     */
    override fun onWebFormMessage(event: String?) {
        DebugLog.logWebEvent(this, "handleWebFormMessage", event)
        try {
            handleWebEvent(JSONObject(event).getString("event"))
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }
}
