/*
 * An indirect payment method for a provider's page; its id is the type string and its name is a
 * localized resource string.
 */
package com.talnemex.v3.items.payments

import com.talnemex.app.TvApplication
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.items.Price

/**
 * Payment on an external provider's page.
 */
class ExternalPaymentMethod(type: String, price: Price) : IndirectPaymentMethodItem(type, price) {
    override fun computeId(): String? = type

    override val name: String
        get() = TvApplication.instance.getString(StringIds.payment_method_external)
}
