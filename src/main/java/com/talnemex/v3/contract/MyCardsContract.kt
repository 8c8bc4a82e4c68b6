/*
 * My-cards view that renders a screen state of payment cards.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.PaymentCardItem
import com.talnemex.v3.items.ScreenState

interface MyCardsContract {
    fun render(state: ScreenState<List<PaymentCardItem>>)
}
