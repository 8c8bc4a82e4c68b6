/*
 * Decides the next step of a rent or subscription payment and starts the payment when nothing
 * blocks it. interact() checks login, then the PIN requirement, then a subscription details
 * screen, then conflicting products and a price warning that need acceptance. When none of these
 * blocks, it either builds an indirect payment form or pays directly. Each blocking case returns a
 * PaymentFlowResult carrying only a status. Invoices are created on the server only by indirect
 * methods other than the external form and by non-in-app direct payments, and two API error ids
 * are turned into statuses.
 */
package com.talnemex.features.payments

import com.talnemex.api.AccessTokenStore
import com.talnemex.api.ApiError
import com.talnemex.api.ApiSubscriptions
import com.talnemex.app.TvApplication
import com.talnemex.data.subscriptions.InvoiceData
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.v3.dto.NestedProductDto
import com.talnemex.v3.entities.PinCodeManager
import com.talnemex.v3.entities.payments.PaymentAnalytics
import com.talnemex.v3.entities.payments.PaymentProcessor
import com.talnemex.v3.entities.payments.inapp.InAppBilling
import com.talnemex.v3.items.AcceptanceData
import com.talnemex.v3.items.ProductPaymentStatus
import com.talnemex.v3.items.payments.CashPaymentMethod
import com.talnemex.v3.items.payments.ExternalPaymentMethod
import com.talnemex.v3.items.payments.InAppPaymentMethod
import com.talnemex.v3.items.payments.IndirectPaymentItem
import com.talnemex.v3.items.payments.IndirectPaymentMethodItem
import com.talnemex.v3.items.payments.MellatNewCardPayment
import com.talnemex.v3.items.payments.NewCardPaymentMethod
import rx.Single

/**
 * Holds no state besides the params, so the generated equality and copy depend only on
 * paymentParams.
 */
data class StartPaymentFlowInteractor(val paymentParams: PaymentParams) {
    /**
     * Read once at construction; every branch below decides from this target's plan, payment
     * method and subtype.
     */
    private val paymentTarget = paymentParams.paymentTarget

    /**
     * A skipped check yields false without asking PinCodeManager, so the flow goes straight on to
     * the details and payment steps.
     */
    private fun getPinCheckSingle(): Single<Boolean> = if (paymentParams.isPinCheckSkipped()) {
        Single.just(false)
    } else {
        PinCodeManager.isPinRequired()
    }

    private suspend fun startImmediatePaymentIfPossible(): PaymentFlowResult {
        // Runs outside the try, so an ApiError from the conflict lookup is not mapped to a status
        // and reaches the caller.
        val conflictProducts = findConflictProductsNames()

        return try {
            resolveResult(conflictProducts)
        } catch (e: ApiError) {
            when {
                // Only these two error ids become statuses; any other ApiError is rethrown
                // unchanged.
                e.hasErrorId("requires_full_name_in_profile") -> createStatusResult(ProductPaymentStatus.NEED_FILL_PROFILE)
                e.hasErrorId("payment_in_progress") -> createStatusResult(ProductPaymentStatus.PAYMENT_ALREADY_IN_PROGRESS)
                else -> throw e
            }
        }
    }

    private fun createStatusResult(status: ProductPaymentStatus): PaymentFlowResult = PaymentFlowResult(
        params = paymentParams,
        paymentStatus = status
    )

    /**
     * Checks stop at the first blocking condition: a user needing login gets NEED_AUTH even if a
     * PIN would also be required.
     */
    suspend fun interact(): PaymentFlowResult {
        return if (AccessTokenStore.needsLogin()) {
            createStatusResult(ProductPaymentStatus.NEED_AUTH)
        } else {
            // Suspends until the Single emits; an error from the PIN lookup propagates out of
            // interact().
            val needsPinCheck = getPinCheckSingle().await()
            if (needsPinCheck) {
                createStatusResult(ProductPaymentStatus.PIN_CHECK_REQUIRED)
            } else {
                val target = paymentTarget
                // Only subscription targets flagged needsDetails stop here, unless details were
                // skipped; rent targets never show details.
                if (target is PaymentParams.PaymentTarget.SubscriptionTarget && target.needsDetails && !paymentParams.isDetailsSkipped()) {
                    createStatusResult(ProductPaymentStatus.NEED_SHOW_DETAILS)
                } else {
                    startImmediatePaymentIfPossible()
                }
            }
        }
    }

    private suspend fun getIndirectPayment(paymentMethod: IndirectPaymentMethodItem): IndirectPaymentItem {
        val paymentTarget = paymentTarget
        // For a rent target the product id passed to analytics is null.
        val paymentInfo = PaymentAnalytics.createPaymentInfo(
            paymentTarget.plan, (paymentTarget as? PaymentParams.PaymentTarget.SubscriptionTarget)?.productId
        )

        // The external form is fetched by plan id with no invoice, while the other three methods
        // first create an invoice and pay against its id. An unknown method throws
        // IllegalArgumentException, which is not an ApiError and so is not mapped to a status.
        return when (paymentMethod) {
            is ExternalPaymentMethod -> ApiSubscriptions().getExternalPaymentForm(paymentTarget.plan.id)
                .map { dto -> IndirectPaymentItem.externalPayment(dto, paymentMethod, this.paymentTarget.plan, this.paymentTarget.productIdentity, paymentInfo) }
                .await()
            is MellatNewCardPayment -> {
                val invoice = createInvoice()
                // Mellat payments are opened in an external browser
                ApiSubscriptions().payMellat(invoice.id)
                    .map { dto -> IndirectPaymentItem.newCardPayment(dto, paymentMethod, this.paymentTarget.plan, this.paymentTarget.productIdentity, true, paymentInfo) }
                    .await()
            }
            is NewCardPaymentMethod -> {
                val invoice = createInvoice()
                ApiSubscriptions().payNewCard(invoice.id)
                    .map { dto -> IndirectPaymentItem.newCardPayment(dto, paymentMethod, this.paymentTarget.plan, this.paymentTarget.productIdentity, false, paymentInfo) }
                    .await()
            }
            is CashPaymentMethod -> {
                val invoice = createInvoice()
                ApiSubscriptions().payByCash(invoice.id)
                    .map { dto -> IndirectPaymentItem.cashPayment(dto, paymentMethod, this.paymentTarget.plan, this.paymentTarget.productIdentity, paymentInfo) }
                    .await()
            }
            else -> throw IllegalArgumentException("Payment method not supported")
        }
    }

    /**
     * Example: a gift with two conflicting products gives needsAcceptance false, so acceptance
     * then depends only on the price warning.
     */
    private suspend fun resolveResult(conflictProducts: List<String>): PaymentFlowResult {
        // The user has to accept replacing conflicting products or a non-free charge before paying
        val needsAcceptance = conflictProducts.isNotEmpty() && !paymentParams.isGift
        val paymentMethod = paymentTarget.paymentMethod
        // A warning needs all three conditions: the method asks for it, the payment is not free,
        // and the price amount for the method type is non-zero. A zero amount never triggers it.
        val needsWarning = paymentMethod.warningRequired && !paymentParams.isFree && paymentMethod.price.amountFor(paymentMethod.type) != 0L

        return if (needsAcceptance || needsWarning) {
            // When only conflicts apply, the text is null because takeIf drops the price; when
            // only the warning applies, the list is null.
            val acceptanceList = if (needsAcceptance) conflictProducts else null
            createAcceptanceRequired(
                acceptanceText = paymentMethod.price
                    .takeIf { needsWarning }
                    ?.format(
                        resources = TvApplication.instance.resources,
                        type = paymentMethod.type
                    )?.text,
                acceptanceList = acceptanceList
            )
        } else if (paymentMethod is IndirectPaymentMethodItem) {
            buildIndirectMethodResult(paymentMethod)
        } else {
            payImmediate()
        }
    }

    private fun createAcceptanceRequired(
        acceptanceText: String?,
        acceptanceList: List<String>?
    ): PaymentFlowResult {
        // Rent targets have no name here, so AcceptanceData gets a null name for them.
        val subscriptionTarget = paymentTarget as? PaymentParams.PaymentTarget.SubscriptionTarget
        return PaymentFlowResult(
            params = paymentParams,
            paymentStatus = ProductPaymentStatus.ACCEPTANCE_REQUIRED,
            acceptanceData = AcceptanceData(
                name = subscriptionTarget?.name,
                immediatePaymentPrice = acceptanceText,
                conflicts = acceptanceList
            )
        )
    }

    /**
     * Fetching the indirect form happens while building the result, so its network errors leave
     * this method before any result exists.
     */
    private suspend fun buildIndirectMethodResult(paymentMethod: IndirectPaymentMethodItem): PaymentFlowResult = PaymentFlowResult(
        params = paymentParams,
        paymentStatus = ProductPaymentStatus.NEED_SHOW_INDIRECT_PAYMENT,
        indirectPayment = getIndirectPayment(paymentMethod)
    )

    /**
     * Reached only after acceptance checks pass and the method is not indirect.
     */
    private suspend fun payImmediate(): PaymentFlowResult {
        val paymentMethod = paymentTarget.paymentMethod
        when (paymentMethod) {
            is InAppPaymentMethod -> {
                val paymentTarget = paymentTarget
                when (paymentTarget) {
                    is PaymentParams.PaymentTarget.SubscriptionTarget -> {
                        // In-app purchases need a subscription product id and create no invoice.
                        InAppBilling.startPayment(
                            productId = paymentTarget.productId,
                            plan = paymentTarget.plan,
                            method = paymentMethod,
                            analyticInfo = PaymentAnalytics.createPaymentInfo(paymentTarget.plan, paymentTarget.productId)
                        )
                    }
                    else -> TODO("In-app is not supported yet")
                }
            }
            else -> {
                // The invoice is created before the purchase so its id can go both to the
                // processor and to analytics.
                val invoice = createInvoice()
                val paymentTarget = paymentTarget
                PaymentProcessor.purchase(
                    productId = paymentTarget.productIdentity,
                    planId = paymentTarget.plan.id,
                    method = paymentMethod,
                    invoiceId = invoice.id,
                    analyticInfo = PaymentAnalytics.createPaymentInfo(paymentTarget.plan, (paymentTarget as? PaymentParams.PaymentTarget.SubscriptionTarget)?.productId, invoice.id)
                ).await()
            }
        }

        // Returns SUCCESS once the payment call returns without throwing; nothing it returned is
        // inspected.
        return PaymentFlowResult(
            params = paymentParams,
            paymentStatus = ProductPaymentStatus.SUCCESS
        )
    }

    /**
     * Drops products without a name and repeats: names [A, null, A] become [A].
     */
    private fun extractProductNames(list: List<NestedProductDto>): List<String> = list.mapNotNull { it.product.name }.distinct()

    private suspend fun findConflictProductsNames(): List<String> {
        val paymentTarget = paymentTarget
        // Gifts and rent targets skip the network call and report no conflicts.
        return if (paymentParams.isGift || paymentTarget !is PaymentParams.PaymentTarget.SubscriptionTarget) {
            emptyList()
        } else {
            ApiSubscriptions().getConflictPlans(paymentTarget.plan.id)
                .map { extractProductNames(it) }
                .await()
        }
    }

    /**
     * The expression has no else branch, so these two subtypes cover every target. Rent invoices
     * send the content id and plan type; subscription invoices send the promo code, or null when
     * there is none.
     */
    private suspend fun createInvoice(): InvoiceData = when (val paymentTarget = paymentTarget) {
        is PaymentParams.PaymentTarget.RentTarget -> ApiSubscriptions()
            .createRentInvoice(
                planId = paymentTarget.plan.id,
                planType = paymentTarget.plan.type.apiName,
                methodType = paymentTarget.paymentMethod.type,
                contentId = paymentTarget.item.id
            )
            .await()
            .data
        is PaymentParams.PaymentTarget.SubscriptionTarget -> ApiSubscriptions()
            .createSubscriptionInvoice(
                planId = paymentTarget.plan.id,
                methodType = paymentTarget.paymentMethod.type,
                promoCode = paymentTarget.promoCode?.code
            )
            .await()
            .data
    }
}
