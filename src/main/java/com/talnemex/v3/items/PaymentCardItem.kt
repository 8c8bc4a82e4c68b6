package com.talnemex.v3.items

import com.talnemex.data.subscriptions.PaymentMethodData
import com.talnemex.difflist.Identifiable
import java.io.Serializable

/**
 * A bank card the user saved for payments; number is the masked card number.
 */
data class PaymentCardItem(
    override val id: String,
    val number: String,
    val description: String?
) : Identifiable, Serializable {
    val cardNumber: String
        get() = number

    companion object {
        /** Null for a saved method that is not a card. */
        fun fromData(data: PaymentMethodData): PaymentCardItem? = data.cardNumber?.let {
            PaymentCardItem(data.id, it, data.cardType)
        }
    }
}
