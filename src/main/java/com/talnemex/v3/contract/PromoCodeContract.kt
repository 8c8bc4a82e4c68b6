/*
 * Declares view calls: open a promo code, and render its input state wrapped in ContentState.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.PromoCodeItem

interface PromoCodeContract {
    fun openPromoCode(code: PromoCodeItem)
    fun renderState(state: ContentState<PromoCodeState>)
}
