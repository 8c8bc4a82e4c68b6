package com.talnemex.v3.items.payments

import com.talnemex.v3.items.PaymentCardItem
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.Price

/**
 * Payment with a card the user saved before; the id is the card's payment method id.
 */
class ExistingCardPaymentMethodItem(val card: PaymentCardItem, type: String, price: Price) :
    PaymentMethodItem(type = type, price = price) {

    // The base class computes its id before card is set, so the id is taken from the card here.
    override fun computeId(): String? = null

    override val id: String
        get() = card.id

    override val name: String
        get() = card.cardNumber

    companion object {
        fun create(card: PaymentCardItem, plan: PaymentPlan) = ExistingCardPaymentMethodItem(card, "existing_card", plan.price)
    }
}
