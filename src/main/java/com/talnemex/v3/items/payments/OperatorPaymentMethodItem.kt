/*
 * Extends PaymentMethodItem directly, not the indirect base, so it cannot be wrapped in an
 * IndirectPaymentItem; its id is its type and its name a resource string.
 */
package com.talnemex.v3.items.payments

import com.talnemex.app.TvApplication
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.items.Price

/**
 * Payment charged to the mobile operator's bill.
 */
class OperatorPaymentMethodItem(type: String, price: Price) : PaymentMethodItem(type = type, price = price) {
    override fun computeId(): String? = type

    override val name: String
        get() = TvApplication.instance.getString(StringIds.payment_method_operator)
}
