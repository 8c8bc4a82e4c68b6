package com.talnemex.v3.items.payments

import com.talnemex.app.TvApplication
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.items.Price

/**
 * Payment with a new bank card on the provider's card form.
 */
open class NewCardPaymentMethod(type: String, price: Price) : IndirectPaymentMethodItem(type, price) {
    override fun computeId(): String? = type

    override val name: String
        get() = TvApplication.instance.getString(StringIds.payment_method_new_card)
}
