/*
 * Runs rental and subscription purchases as one cancellable coroutine, and turns each status
 * returned by StartPaymentFlowInteractor into a dialog, a navigation, a PIN request or a retry.
 * The public entry points build a PaymentParams.PaymentTarget and pass it to startPaymentFlow.
 * startPaymentFlow replaces any running payment job, sends an analytics event and then calls
 * purchaseInternal. purchaseInternal calls itself again with one more flag set after the user
 * accepts a conflict or enters a PIN. Dialogs go through updateDialogState and are cleared by
 * passing null, and screens open through navigate, while the paymentJob field is shared by the
 * flow and the dialog callbacks that cancel it.
 */
package com.talnemex.features.payments

import android.content.res.Resources
import com.talnemex.analytics.AnalyticEventFactory
import com.talnemex.analytics.AnalyticTypeMapper
import com.talnemex.app.R
import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.features.pinCode.PinCodeValidationHelper
import com.talnemex.features.products.GetPlanDetails
import com.talnemex.libcommonutils.AnalyticsHelper
import com.talnemex.utils.ConfigLoader
import com.talnemex.utils.DebugLog
import com.talnemex.v3.items.AcceptanceData
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.Price
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProductPaymentStatus
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.items.payments.IndirectPaymentItem
import com.talnemex.v3.items.payments.PaymentMethodItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.items.payments.CashPaymentMethod
import com.talnemex.v3.items.payments.ExternalPaymentMethod
import com.talnemex.v3.items.payments.MellatNewCardPayment
import com.talnemex.v3.items.payments.NewCardPaymentMethod
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * navigate takes an action to run against a Router, so each screen change here is written as a
 * lambda, and updateDialogState(null) hides the dialog on screen.
 */
class PurchaseHelper(
    private val resources: Resources,
    private val pinCodeInputHelper: PinCodeValidationHelper,
    private val updateDialogState: (AlertDialogState?) -> Unit,
    private val navigate: ((Router) -> Unit) -> Unit
) {

    /**
     * The coroutine of the payment in progress: startPaymentFlow replaces it, dialog callbacks
     * cancel it through cancelPaymentJob, and its own completion handler resets it to null.
     */
    private var paymentJob: Job? = null

    private fun dismissDialog() {
        updateDialogState(null)
    }

    /**
     * Only dialog callbacks call this; cancelling the job makes a channel.receive suspended in
     * showAcceptanceDialogAndWait throw CancellationException, which ends the flow with no retry.
     */
    private fun cancelPaymentJob() {
        paymentJob?.cancel()
        paymentJob = null
    }

    /**
     * Wraps the rental in a RentTarget, and the three flags become the starting PaymentParams
     * state unchanged.
     */
    suspend fun purchaseRental(
        purchase: ContentToPurchase,
        plan: PaymentPlan.RentPlan,
        isPaymentPlanAccepted: Boolean,
        isWarningShown: Boolean,
        isDetailsShown: Boolean,
        paymentMethod: PaymentMethodItem,
        onCompleted: () -> Unit
    ) {
        startPaymentFlow(
            conflictsAccepted = isPaymentPlanAccepted,
            warningShown = isWarningShown,
            detailsShown = isDetailsShown,
            paymentInfo = PaymentParams.PaymentTarget.RentTarget(
                plan = plan,
                item = purchase,
                paymentMethod = paymentMethod
            ),
            onCompleted = onCompleted
        )
    }

    suspend fun subscribe(
        item: ProductItem,
        plan: PaymentPlan.SubscriptionPlan,
        promoCode: PromoCodeItem?,
        isPaymentPlanAccepted: Boolean,
        isWarningShown: Boolean,
        isDetailsShown: Boolean,
        paymentMethod: PaymentMethodItem,
        onCompleted: () -> Unit = {}
    ) {
        // hasMultipleTariffs is true when the product has more than one subscription plan or the
        // chosen plan's price is not Price.Regular; for example, a single plan at a Regular price
        // gives false.
        startPaymentFlow(
            conflictsAccepted = isPaymentPlanAccepted,
            warningShown = isWarningShown,
            detailsShown = isDetailsShown,
            paymentInfo = PaymentParams.PaymentTarget.SubscriptionTarget(
                hasMultipleTariffs = item.plans.subscriptions.size > 1 || plan.price !is Price.Regular,
                name = item.name,
                id = item.id,
                plan = plan,
                paymentMethod = paymentMethod,
                promoCode = promoCode
            ),
            onCompleted = onCompleted
        )
    }

    /**
     * Asks the interactor for the next payment status and acts on it; each retrying branch calls
     * this method again with a copied PaymentParams that has one more flag set, so the interactor
     * is queried again with the updated state.
     */
    private suspend fun purchaseInternal(
        paymentParams: PaymentParams,
        onCompleted: () -> Unit
    ) {
        val interactor = StartPaymentFlowInteractor(paymentParams)
        val result = interactor.interact()
        // The class name serves as the log tag, and the status is logged only when DebugLog is
        // enabled.
        val name = this::class.java.name
        if (DebugLog.isEnabled()) {
            DebugLog.logMessage(name, "purchaseInternal ${result.paymentStatus}")
        }

        when (result.paymentStatus) {
            ProductPaymentStatus.SUCCESS -> onCompleted()

            ProductPaymentStatus.ACCEPTANCE_REQUIRED -> {
                // Without acceptance data there is nothing to show, so the flow ends silently
                // here.
                val acceptance = result.acceptanceData ?: return
                // With isCancelConflictingPlans the user may confirm, and the purchase is retried
                // with the conflict accepted and the warning marked shown; otherwise only a
                // warning is shown and this call ends.
                if (ConfigLoader.config2.isCancelConflictingPlans) {
                    showAcceptanceDialogAndWait(acceptance)
                    // Reached only after the positive button, because the negative button cancels
                    // the job while the dialog call is suspended.
                    purchaseInternal(
                        paymentParams.copy(isConflictAccepted = true, isWarningShown = true),
                        onCompleted
                    )
                } else {
                    showConflictWarningDialogAndWait(acceptance)
                }
            }

            ProductPaymentStatus.NEED_FILL_PROFILE -> showFillProfileDialog()
            ProductPaymentStatus.NEED_AUTH -> navigate { it.showSignIn() }
            // After the PIN is entered, the same request runs again with isPinChecked = true.
            ProductPaymentStatus.PIN_CHECK_REQUIRED -> pinCodeInputHelper.requestPin {
                purchaseInternal(paymentParams.copy(isPinChecked = true), onCompleted)
            }

            ProductPaymentStatus.NEED_SHOW_DETAILS -> {
                // May ask for a PIN first, then opens the product purchase flow for a subscription
                // or the rent details for a rental.
                pinCodeInputHelper.requestPinIfRequiredForSecurity {
                    navigate { router ->
                        when (val target = paymentParams.paymentTarget) {
                            is PaymentParams.PaymentTarget.SubscriptionTarget ->
                                router.showProductPurchaseFlow(target.id, target.promoCode)
                            is PaymentParams.PaymentTarget.RentTarget ->
                                router.showRentDetails(target.item, target.plan)
                        }
                    }
                }
            }

            ProductPaymentStatus.PAYMENT_ALREADY_IN_PROGRESS -> showAlreadyInProgressDialog()
            ProductPaymentStatus.NEED_SHOW_INDIRECT_PAYMENT -> {
                // With no indirect payment item the flow ends without navigation.
                val item = result.indirectPayment ?: return
                showIndirectPaymentPageInternal(item)
            }
        }
    }

    /**
     * Runs once per flow start, before the interactor, so retries inside purchaseInternal send no
     * second event. A payment method with no analytics type makes the return leave the method with
     * no event, and a missing formatted price is sent as an empty string.
     */
    private fun trackAnalytics(paymentParams: PaymentParams) {
        when (paymentParams.paymentTarget) {
            is PaymentParams.PaymentTarget.RentTarget -> paymentParams.paymentTarget.run {
                val paymentMethodType = AnalyticTypeMapper.toPaymentMethodType(paymentMethod)
                    ?: return

                // The third argument is true when the payment method needs no warning, and the
                // fourth is passed as null for rentals.
                AnalyticsHelper.sendEvent(
                    AnalyticEventFactory.purchaseEvent(
                        paymentMethodType,
                        item.id,
                        !paymentMethod.warningRequired,
                        null,
                        plan.price.money.formatted.orEmpty()
                    )
                )
            }

            is PaymentParams.PaymentTarget.SubscriptionTarget -> paymentParams.paymentTarget.run {
                val paymentMethodType = AnalyticTypeMapper.toPaymentMethodType(paymentMethod)
                    ?: return

                AnalyticsHelper.sendEvent(
                    AnalyticEventFactory.subscriptionEvent(
                        name,
                        paymentMethodType,
                        plan.name,
                        promoCode != null,
                        plan.price.money.formatted.orEmpty()
                    )
                )
            }
        }
    }

    private suspend fun startPaymentFlow(
        conflictsAccepted: Boolean,
        warningShown: Boolean,
        detailsShown: Boolean,
        paymentInfo: PaymentParams.PaymentTarget,
        onCompleted: () -> Unit
    ) {
        // coroutineScope suspends the caller until the launched job completes or is cancelled, so
        // the public methods return only after that.
        coroutineScope {
            // Any earlier payment job is cancelled before the new one is stored.
            paymentJob?.cancel()
            paymentJob = launch {
                PaymentParams(
                    paymentInfo,
                    conflictsAccepted,
                    warningShown,
                    detailsShown
                )
                    .also { trackAnalytics(it) }
                    .also { purchaseInternal(it, onCompleted) }
            }
            val job = paymentJob
            // The identity check stops an older job that finishes late from clearing the reference
            // to a newer job.
            job?.invokeOnCompletion { if (paymentJob === job) paymentJob = null }
        }
    }

    private fun showAlreadyInProgressDialog() {
        // A single OK button only dismisses this dialog.
        val message = resources.getString(R.string.payment_in_progress_error)
        val ok = resources.getString(android.R.string.ok)
        updateDialogState(
            AlertDialogState(
                message = message,
                positiveButton = ok,
                onResult = { dismissDialog() }
            )
        )
    }

    /**
     * Both buttons dismiss the dialog, and only the positive one opens the profile screen.
     */
    private fun showFillProfileDialog() {
        val message = resources.getString(R.string.please_fill_your_full_name)
        val ok = resources.getString(R.string.fill_profile)
        val cancel = resources.getString(android.R.string.cancel)

        updateDialogState(
            AlertDialogState(
                message = message,
                positiveButton = ok,
                negativeButton = cancel,
                onResult = { result ->
                    dismissDialog()
                    if (result == AlertDialogState.Result.POSITIVE) {
                        navigate { it.showCurrentProfile() }
                    }
                }
            )
        )
    }

    /**
     * The screen is chosen by payment method class: a redirect page for cash, an info page for
     * MellatNewCardPayment, a link page for NewCardPaymentMethod and the general payment page for
     * ExternalPaymentMethod.
     */
    private fun showIndirectPaymentPageInternal(item: IndirectPaymentItem) {
        navigate { router ->
            when (item.paymentMethod) {
                is CashPaymentMethod -> router.showPaymentRedirect(item)
                is MellatNewCardPayment -> router.showPaymentInfo(item)
                is NewCardPaymentMethod -> router.showPaymentLink(item)
                is ExternalPaymentMethod -> router.showPayment(item)
            }
        }
    }


    private suspend fun showAcceptanceDialogAndWait(acceptance: AcceptanceData) {
        // With both a name and a price, e.g. "Gold" and "5", this formats product_name_with_price
        // from both, and subscribe_question then wraps it. A name alone is used as is, and no name
        // gives null, which falls back to purchase_question with the price.
        val productAndPrice = acceptance.name?.let { name ->
            acceptance.immediatePaymentPrice?.let { price ->
                resources.getString(R.string.product_name_with_price, name, price)
            } ?: name
        }
        val confirmationMessage = productAndPrice?.let { productAndType ->
            resources.getString(R.string.subscribe_question, productAndType)
        } ?: resources.getString(R.string.purchase_question, acceptance.immediatePaymentPrice)

        // Conflict names are joined with ", " and dropped when blank; the message joins the
        // confirmation and the conflict text with a blank line, or holds only the confirmation.
        val conflicts = acceptance.conflicts?.joinToString(", ")?.takeIf { it.isNotBlank() }
            ?.let { resources.getString(R.string.plan_conflict_message, it) }
        val message = listOfNotNull(confirmationMessage, conflicts).joinToString("\n\n")

        // The positive button's offer hands Unit to the receive below and resumes the flow, while
        // the negative button cancels the job instead.
        val channel = Channel<Unit>()
        try {
            updateDialogState(
                AlertDialogState(
                    message = message,
                    positiveButton = resources.getString(R.string.subscribe),
                    negativeButton = resources.getString(android.R.string.cancel),
                    onResult = {
                        dismissDialog()
                        if (it == AlertDialogState.Result.POSITIVE) {
                            channel.offer(Unit)
                        } else {
                            cancelPaymentJob()
                        }
                    }
                )
            )
            channel.receive()
        } finally {
            // Runs whether receive returns or throws because the job was cancelled.
            channel.close()
        }
    }

    /**
     * Posts the dialog and returns at once without suspending, so purchaseInternal finishes while
     * the dialog is still visible.
     */
    private suspend fun showConflictWarningDialogAndWait(acceptance: AcceptanceData) {
        val title = resources.getString(R.string.error)
        // Conflicts are joined with a bare comma here, and when they are missing or blank no
        // dialog is shown.
        val conflicts = acceptance.conflicts?.joinToString(separator = ",")?.takeIf { it.isNotBlank() }
            ?: return
        val message = resources.getString(R.string.plan_conflict_message_alt, conflicts)

        updateDialogState(
            AlertDialogState(
                title = title,
                message = message,
                positiveButton = resources.getString(R.string.go_back),
                negativeButton = resources.getString(android.R.string.cancel),
                onResult = {
                    dismissDialog()
                    if (it == AlertDialogState.Result.POSITIVE) {
                        // Only the positive button navigates back, and both buttons then cancel
                        // the payment job.
                        navigate { router -> router.goBack() }
                    }
                    cancelPaymentJob()
                }
            )
        )
    }

    /**
     * Uses the first subscription plan and the first payment method from GetPlanDetails, with no
     * promo code and all flags false. It returns without doing anything if the product has no
     * subscription plan or the plan has no payment methods.
     */
    suspend fun subscribeImmediatelyOrStartPaymentFlow(
        item: ProductItem
    ) {
        val plan = item.plans.subscriptions.firstOrNull() ?: return
        val details = GetPlanDetails.get(plan)
        val firstMethod = details.paymentMethods.firstOrNull() ?: return

        subscribe(item, plan, null, false, false, false, firstMethod)
    }
}
