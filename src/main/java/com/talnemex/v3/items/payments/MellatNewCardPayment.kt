package com.talnemex.v3.items.payments

import com.talnemex.v3.items.Price

/**
 * Payment with a new card through Mellat, whose form opens in the browser.
 */
class MellatNewCardPayment(type: String, price: Price) : NewCardPaymentMethod(type, price)
