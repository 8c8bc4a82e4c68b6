/*
 * Serves the payment methods for a plan from a shared cache of raw method data loaded from the
 * subscriptions API, and drops that cache whenever saved cards change. The raw list is cached once
 * for all plans, while getPaymentMethods rebuilds the plan-specific items on every call.
 */
package com.talnemex.v3.entities.payments

import com.talnemex.api.ApiSubscriptions
import com.talnemex.api.util.ListItemsResponse
import com.talnemex.data.subscriptions.PaymentMethodData
import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.utils.RxSingleCache
import com.talnemex.v3.entities.PaymentCardsManager
import com.talnemex.v3.items.PaymentCardItem
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.payments.PaymentMethodItem
import rx.Single
import java.util.concurrent.TimeUnit

object PaymentMethodsManager {
    /**
     * The duration argument is five minutes, 300000 ms; the loader unwraps the response to its
     * data list.
     */
    private val cache = RxSingleCache(true, 0L, TimeUnit.MINUTES.toMillis(5), null) {
        ApiSubscriptions().getPaymentMethods().map { it.extractData() }
    }

    init {
        PaymentCardsManager.observeCardsChanges().subscribeBy { clearCache() }
    }

    private fun ListItemsResponse<PaymentMethodData>.extractData() = this.data

    private fun List<PaymentMethodData>.createPaymentMethodItem(
        plan: PaymentPlan
    ): List<PaymentMethodItem> {
        return this
            .filter { it.type == PaymentMethodItem.TYPE_EXISTING_CARD }
            .mapNotNull {
                PaymentCardItem.fromData(it)
            }
            .let {
                // Here this is the full unfiltered list, since let does not rebind it, so the
                // first cash entry is searched among all methods; with none, a null instructions
                // URL is passed on.
                val cash = this.find { method -> method.type == PaymentMethodItem.TYPE_CASH }

                PaymentMethodItem.createItems(plan, it, cash?.instructionsUrl)
            }
    }


    fun clearCache() {
        cache.resetCache()
    }

    fun getPaymentMethods(plan: PaymentPlan): Single<List<PaymentMethodItem>> {
        return cache.get()
            .map { it.createPaymentMethodItem(plan) }
    }
}
