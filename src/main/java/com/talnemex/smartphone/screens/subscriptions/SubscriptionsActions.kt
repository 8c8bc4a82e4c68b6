/*
 * Click callbacks that the view forwards to its presenter for subscription rows, their unsubscribe
 * buttons, product rows and product pay buttons.
 */
package com.talnemex.smartphone.screens.subscriptions

import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.SubscriptionItem

interface SubscriptionsActions {
    fun onSubscriptionClick(subscription: SubscriptionItem)
    fun onUnsubscribeClick(subscription: SubscriptionItem)
    fun onProductPayButtonClick(product: ProductItem)
    fun onProductClick(product: ProductItem)
}
