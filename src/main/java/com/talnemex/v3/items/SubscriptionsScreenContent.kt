/*
 * Holds the subscription and product lists together as one value.
 */
package com.talnemex.v3.items

data class SubscriptionsScreenContent(
    val subscriptions: List<SubscriptionItem>,
    val products: List<ProductItem>
)
