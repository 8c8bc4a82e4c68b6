/*
 * Promo-code payment option whose id and shown name both come from the localized promoCode string
 * resource.
 */
package com.talnemex.v3.items.payments

import com.talnemex.smartphone.StringIds as ResourceIds
import com.talnemex.app.TvApplication
import com.talnemex.v3.items.Price

class PromoPaymentMethodItem(type: String, price: Price) : PaymentMethodItem(type = type, price = price) {
    private val title = TvApplication.instance.getString(ResourceIds.promoCode)

    override fun computeId() = title

    override val name: String
        get() = title
}
