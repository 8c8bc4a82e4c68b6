/*
 * A direct payment method for one sku; its id is the type string, and its name is read from app
 * resources on each access.
 */
package com.talnemex.v3.items.payments

import com.talnemex.app.TvApplication
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.items.Price

/**
 * Payment through Play Billing for the product sku.
 */
class InAppPaymentMethod(type: String, val sku: String, price: Price) : PaymentMethodItem(type = type, price = price) {
    override fun computeId(): String? = type

    override val name: String
        get() = TvApplication.instance.getString(StringIds.payment_method_google_play)
}
