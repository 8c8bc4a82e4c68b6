/*
 * Declares one view call that shows a promo code together with the ContentState of its product
 * list.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.PromoCodeItem

interface PromoProductsPageContract {
    fun showPromoCodeProducts(promoCode: PromoCodeItem, products: ContentState<List<ProductItem>>)
}
