/*
 * Three possible states of a product: open for subscription with an optional payment error,
 * already subscribed, or a purchase pending for a plan.
 */
package com.talnemex.features.products

import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.SubscriptionItem

sealed class ProductStatus {
    data class AvailableForSubscription(val error: PaymentStatus.Error?) : ProductStatus()
    data class Subscribed(val subscription: SubscriptionItem) : ProductStatus()
    data class PurchaseInProgress(val planId: String) : ProductStatus()
}
