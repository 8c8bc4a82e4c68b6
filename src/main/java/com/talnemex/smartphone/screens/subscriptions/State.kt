/*
 * Loaded subscriptions and products, plus an optional overlay; a null overlay means nothing is
 * drawn over the list.
 */
package com.talnemex.smartphone.screens.subscriptions

import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.SubscriptionItem

data class State(
    val subscriptions: List<SubscriptionItem>,
    val products: List<ProductItem>,
    val overlay: OverlayState?
)
