package com.talnemex.v3.items.payments

import com.talnemex.v3.items.Price

/**
 * A payment method completed outside the app's own request: on a card form, a provider's page or
 * at a cash desk.
 */
abstract class IndirectPaymentMethodItem(type: String, price: Price) : PaymentMethodItem(type = type, price = price)
