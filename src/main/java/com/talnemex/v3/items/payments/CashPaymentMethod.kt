package com.talnemex.v3.items.payments

import com.talnemex.v3.items.Price

/**
 * Payment in cash; name is the shown name of the method.
 */
class CashPaymentMethod(override val name: String, type: String, price: Price) : IndirectPaymentMethodItem(type, price) {
    override fun computeId(): String? = type
}
