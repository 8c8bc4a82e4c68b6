/*
 * Where the user stands in buying the product: waiting on one subscription plan, choosing among
 * the product's plans, or already subscribed.
 */
package com.talnemex.smartphone.screens.productDetails

import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.ProductPlans
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.items.payments.PaymentMethodItem

sealed class PaymentStage {
    data class Pending(
        val plan: PaymentPlan.SubscriptionPlan
    ) : PaymentStage()

    /**
     * The selected id, its payment methods, its conflicts and the last payment error are all
     * nullable, so a selection stage can exist before any plan is picked.
     */
    data class PlanSelection(
        val plans: ProductPlans,
        val selectedPlanId: String?,
        val selectedPlanPaymentMethods: List<PaymentMethodItem>?,
        val selectedPlanConflictsWithSubscriptions: List<String>?,
        val paymentError: PaymentStatus.Error?
    ) : PaymentStage()

    data class Subscribed(val subscription: SubscriptionItem) : PaymentStage()
}
