/*
 * Supplies product info as a single Rx Single, loadProduct, which every constructor produces. The
 * value is either wrapped around an already loaded featured item or fetched from the subscriptions
 * API by product id, optionally with a promo code.
 */
package com.talnemex.features.products

import com.talnemex.api.ApiSubscriptions
import com.talnemex.features.featuredProducts.FeaturedProductItem
import com.talnemex.v3.items.FeaturedProductBannerItem
import com.talnemex.v3.items.FeaturedProductDescriptionItem
import com.talnemex.v3.items.Price
import com.talnemex.v3.items.ProductPlans
import com.talnemex.v3.items.PromoCodeItem
import rx.Single

class ProductInfoLoader(val loadProduct: Single<ProductInfo>) {
    constructor(item: FeaturedProductItem) : this(
        Single.just(
            when (item) {
                is FeaturedProductItem.Full -> ProductInfo(item.id, item.description, item.banner, item.plans)
                is FeaturedProductItem.Compact -> ProductInfo(item.id, item.description, null, item.plans)
            }
        )
    )

    /**
     * The promo id, if any, is sent with the request and also decides which plans are kept below.
     */
    constructor(productId: String, promo: PromoCodeItem? = null) : this(
        ApiSubscriptions()
            .getFeaturedProduct(productId, promo?.id)
            .map { dto ->
                val id = dto.id
                val description = FeaturedProductDescriptionItem.fromDto(dto)
                // With a promo code only the promo-priced plans are kept
                val plans = if (promo == null) {
                    ProductPlans.fromDto(dto.plans)
                } else {
                    // Only subscriptions are filtered; every other part of ProductPlans is copied
                    // unchanged.
                    ProductPlans.fromDto(dto.plans, promo).let { productPlans ->
                        productPlans.copy(subscriptions = productPlans.subscriptions.filter { it.price is Price.Promo })
                    }
                }
                val banner = FeaturedProductBannerItem.fromDto(dto)
                ProductInfo(id, description, banner, plans)
            }
    )
}
