package com.talnemex.data.subscriptions

/** A payment method of the user: a saved card, cash, operator billing ... */
data class PaymentMethodData(
    val id: String = "",
    val type: String = "",
    val cardNumber: String? = null,
    val cardType: String? = null,
    val expiresAt: String? = null,
    val instructionsUrl: String? = null
)
