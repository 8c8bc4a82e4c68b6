/*
 * Builds PlanDetails for a payment plan by loading payment methods and, for subscription plans
 * only, conflict names, each an Rx call awaited on the IO dispatcher. Both loads run concurrently
 * inside coroutineScope, so a failure in either cancels the other and is rethrown from get.
 */
package com.talnemex.features.products

import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.v3.entities.payments.PaymentMethodsManager
import com.talnemex.v3.items.PaymentPlan
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

object GetPlanDetails {

    suspend fun get(plan: PaymentPlan): PlanDetails = coroutineScope {
        val paymentMethodsAsync = async(Dispatchers.IO) { PaymentMethodsManager.getPaymentMethods(plan).await() }

        val conflictNames = async(Dispatchers.IO) {
            if (plan is PaymentPlan.SubscriptionPlan) {
                ConflictNamesRepository.loadConflictNames(plan.id).await()
            } else {
                emptyList()
            }
        }
        PlanDetails(
            planId = plan.id,
            paymentMethods = paymentMethodsAsync.await(),
            conflictNames = conflictNames.await()
        )
    }
}
