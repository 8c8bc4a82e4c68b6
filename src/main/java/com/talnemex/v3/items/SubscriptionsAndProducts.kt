/*
 * Holds the subscription and product lists and checks whether they overlap.
 */
package com.talnemex.v3.items

data class SubscriptionsAndProducts(
    val subscriptions: List<SubscriptionItem>,
    val products: List<ProductItem>
) {
    /**
     * Returns true when any subscription's product id matches a listed product. It returns false
     * when either list is empty.
     */
    fun hasSubscriptionForAnyProduct(): Boolean {
        val productIds = products.map { it.id }.toSet()
        return subscriptions.any { it.product.id in productIds }
    }
}
