/*
 * One list row of plans, with the selected plan id and that plan's payment methods; the constant
 * id keeps a single such row per list.
 */
package com.talnemex.smartphone.screens.productDetails

import com.talnemex.difflist.Identifiable
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.payments.PaymentMethodItem

data class PlansListItem<out T : PaymentPlan>(
    val plans: List<T>,
    val selectedId: String?,
    val paymentMethods: List<PaymentMethodItem>?
) : Identifiable {
    override val id: String
        get() = "PlansListItem"
}
