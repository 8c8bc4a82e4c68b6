/*
 * Pairs a price with an optional product; onlyProduct may be null.
 */
package com.talnemex.smartphone.screens.seasonsPurchases

import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.SimplePrice

data class SubscriptionOptions(
    val price: SimplePrice,
    val onlyProduct: ProductItem?
)
