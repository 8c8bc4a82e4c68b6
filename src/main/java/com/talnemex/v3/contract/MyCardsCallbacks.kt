/*
 * My-cards callback, asked to remove a given payment card.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.PaymentCardItem

interface MyCardsCallbacks {
    fun onRemoveCard(card: PaymentCardItem)
}
