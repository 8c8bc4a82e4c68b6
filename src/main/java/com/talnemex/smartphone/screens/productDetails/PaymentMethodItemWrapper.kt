/*
 * Lets a payment method appear in a diff list by reusing the method's id, read once at
 * construction.
 */
package com.talnemex.smartphone.screens.productDetails

import com.talnemex.difflist.Identifiable
import com.talnemex.v3.items.payments.PaymentMethodItem

data class PaymentMethodItemWrapper(val method: PaymentMethodItem) : Identifiable {
    override val id: String = method.id
}
