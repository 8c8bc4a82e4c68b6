/*
 * Describes which rent step is shown: picking a plan and payment method (with an optional payment
 * error), waiting on one chosen plan, or nothing in progress.
 */
package com.talnemex.smartphone.screens.rentDetails

import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.payments.PaymentMethodItem

sealed class RentStage {
    data class PlanAndMethodSelection(val plans: List<PaymentPlan.RentPlan>, val selectedPlanId: String?, val selectedPlanPaymentMethods: List<PaymentMethodItem>?,
                                      val paymentError: PaymentStatus.Error?) : RentStage()

    data class Pending(val plan: PaymentPlan.RentPlan) : RentStage()

    object IdleStage : RentStage()
}
