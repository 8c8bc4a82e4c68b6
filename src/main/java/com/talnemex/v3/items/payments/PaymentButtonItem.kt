/*
 * Identifiable entry wrapping a payment method and reusing its id.
 */
package com.talnemex.v3.items.payments

import com.talnemex.difflist.Identifiable

data class PaymentButtonItem(
    val method: PaymentMethodItem
) : Identifiable {
    override val id = method.id
}
