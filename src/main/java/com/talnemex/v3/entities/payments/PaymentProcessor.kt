/*
 * Runs immediate purchases and in-app validations as Rx Completables and records their progress
 * with the pending-payment managers. Each flow attaches its side effects to the subscription
 * lifecycle. On subscribe it clears the product's stored error and adds a local pending. On
 * success it reads the server response and either moves the pending to a remote-tracked list or
 * completes it. On error it completes it with an Error status. The hooks run only once the
 * returned Completable is subscribed, and both flows end with toSafe.
 */
package com.talnemex.v3.entities.payments

import com.talnemex.analytics.PaymentInfo
import com.talnemex.api.ApiSubscriptions
import com.talnemex.api.util.OneItemResponse
import com.talnemex.data.subscriptions.InAppValidationData
import com.talnemex.kotlin.extensions.rx.toSafe
import com.talnemex.v3.dto.subscriptions.PaymentDto
import com.talnemex.v3.entities.payments.pendings.InAppPendingsManager
import com.talnemex.v3.entities.payments.pendings.LocalPendingsManager
import com.talnemex.v3.entities.payments.pendings.SubscriptionPendingsManager
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.payments.ExistingCardPaymentMethodItem
import com.talnemex.v3.items.payments.OperatorPaymentMethodItem
import com.talnemex.v3.items.payments.PaymentMethodItem
import com.talnemex.v3.items.payments.PromoPaymentMethodItem
import rx.Completable

object PaymentProcessor {
    private fun onPaymentStarted(productId: ProductIdentity, planId: String, analyticInfo: PaymentInfo) {
        PaymentStatusManager.clearError(productId)
        LocalPendingsManager.addPending(productId, planId, analyticInfo)
    }

    /**
     * The status parsed from the response decides where the pending goes. Pending hands it to the
     * subscription pendings manager, keyed by the payment id, and drops the local entry. Error and
     * Purchased both complete the local entry, with a null status meaning success. Any other
     * status leaves the local entry untouched.
     */
    private fun onPaymentSucceeded(planId: String, analyticInfo: PaymentInfo, productId: ProductIdentity, dto: PaymentDto) {
        val status = PaymentStatus.fromDto(dto, planId)
        // orderId is filled from the payment id only when the caller left it null or empty, so the
        // id is carried into both the pending record and the completion.
        if (analyticInfo.orderId.isNullOrEmpty()) {
            analyticInfo.orderId = dto.id
        }
        if (status is PaymentStatus.Pending) {
            SubscriptionPendingsManager.addPendingPayment(dto.id, productId, planId, analyticInfo)
            LocalPendingsManager.removePending(productId)
        } else if (status is PaymentStatus.Error) {
            LocalPendingsManager.completePayment(productId, status, analyticInfo)
        } else if (status is PaymentStatus.Purchased) {
            LocalPendingsManager.completePayment(productId, null, analyticInfo)
        }
    }

    /**
     * The promo response body is ignored and replaced with PaymentDto.generateSuccess(), so promo
     * payments go down the same success path as the other methods.
     */
    private fun createSuccessPayment(dto: Any) = PaymentDto.generateSuccess()

    /**
     * The throwable is not inspected, so any failure completes the local pending with a new Error
     * status.
     */
    private fun onPaymentFailed(productId: ProductIdentity, analyticInfo: PaymentInfo, e: Throwable) {
        LocalPendingsManager.completePayment(productId, PaymentStatus.Error(), analyticInfo)
    }

    /**
     * The method's type selects the API call. Any other PaymentMethodItem subtype throws
     * IllegalArgumentException while this expression is built, before a Completable exists. The
     * caller therefore gets a thrown exception rather than an error signal, and none of the hooks
     * run.
     */
    fun purchase(
        productId: ProductIdentity,
        planId: String,
        method: PaymentMethodItem,
        invoiceId: String,
        analyticInfo: PaymentInfo
    ): Completable =
        when (method) {
            is OperatorPaymentMethodItem ->
                ApiSubscriptions().payOperator(invoiceId)
            is ExistingCardPaymentMethodItem ->
                ApiSubscriptions().payWithExistingCard(invoiceId, method.id)
            is PromoPaymentMethodItem ->
                ApiSubscriptions().payByPromo(invoiceId)
                    .map { createSuccessPayment(it) }
            else -> throw IllegalArgumentException("Immediate payment is not supported")
        }.doOnSubscribe {
            // This runs on every subscription, so subscribing again clears the error and adds the
            // pending again.
            onPaymentStarted(productId, planId, analyticInfo)
        }.doOnSuccess { payment ->
            onPaymentSucceeded(planId, analyticInfo, productId, payment)
        }.doOnError {
            onPaymentFailed(productId, analyticInfo, it)
        }.toCompletable().toSafe()

    private fun onInAppPaymentStarted(identity: ProductIdentity, plan: PaymentPlan.SubscriptionPlan, info: PaymentInfo?) {
        PaymentStatusManager.clearError(identity)
        LocalPendingsManager.addPending(identity, plan.id, info)
    }

    private fun onInAppValidated(
        info: PaymentInfo?,
        identity: ProductIdentity,
        plan: PaymentPlan.SubscriptionPlan,
        response: OneItemResponse<InAppValidationData>
    ) {
        // info is nullable in the in-app flow; when it is null no order id is recorded, and the
        // pending managers receive null.
        if (info?.orderId.isNullOrEmpty()) {
            info?.orderId = response.data.id
        }

        // isPending decides the outcome. Pending validations move to the in-app pendings manager,
        // keyed by the validation id, and leave the local list. Otherwise the local pending
        // completes with a null status, meaning success.
        if (response.data.isPending) {
            InAppPendingsManager.addPendingPayment(
                response.data.id,
                identity,
                plan.id,
                info
            )
            LocalPendingsManager.removePending(identity)
        } else {
            LocalPendingsManager.completePayment(identity, null, info)
        }
    }

    private fun onInAppValidationFailed(identity: ProductIdentity, info: PaymentInfo?, e: Throwable) {
        LocalPendingsManager.completePayment(identity, PaymentStatus.Error(), info)
    }

    /**
     * When identity or plan is null, the validation request still runs but without any hooks, so
     * no pending is added or completed for it.
     */
    fun validateInApp(
        data: String,
        signature: String,
        identity: ProductIdentity?,
        plan: PaymentPlan.SubscriptionPlan?,
        info: PaymentInfo?
    ): Completable = ApiSubscriptions().validateInApp(data, signature).run {
        if (identity == null || plan == null) this else doOnSubscribe {
            onInAppPaymentStarted(identity, plan, info)
        }.doOnSuccess { response ->
            onInAppValidated(info, identity, plan, response)
        }.doOnError {
            onInAppValidationFailed(identity, info, it)
        }
    }.toCompletable().toSafe()
}
