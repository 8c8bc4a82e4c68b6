package com.talnemex.features.payments

import com.talnemex.v3.entities.payments.ProductIdentity
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.items.payments.PaymentMethodItem

/**
 * What the user is paying for and how, and which confirmation steps are already done.
 */
data class PaymentParams(
    val paymentTarget: PaymentTarget,
    val isConflictAccepted: Boolean,
    val isWarningShown: Boolean,
    val isDetailsShown: Boolean,
    val isPinChecked: Boolean = false
) {
    /** Free access through a promo code: nothing is charged and nothing is replaced. */
    val isGift: Boolean
        get() = (paymentTarget as? PaymentTarget.SubscriptionTarget)?.promoCode?.type == PromoCodeItem.PromoItemType.FREE_ACCESS_PROMO

    val isFree: Boolean
        get() = paymentTarget.plan.price.money.value == 0L

    fun isPinCheckSkipped(): Boolean = isPinChecked

    fun isDetailsSkipped(): Boolean = isDetailsShown

    /** A rent or purchase of one piece of content, or a subscription to a product. */
    sealed class PaymentTarget {
        abstract val plan: PaymentPlan
        abstract val paymentMethod: PaymentMethodItem
        abstract val productIdentity: ProductIdentity

        data class RentTarget(
            override val plan: PaymentPlan.RentPlan,
            val item: ContentToPurchase,
            override val paymentMethod: PaymentMethodItem
        ) : PaymentTarget() {
            override val productIdentity: ProductIdentity
                get() = ProductIdentity.Purchase(item.id)
        }

        /** hasMultipleTariffs: the product offers a choice, so its details are shown first. */
        data class SubscriptionTarget(
            val hasMultipleTariffs: Boolean,
            val name: String,
            val id: String,
            override val plan: PaymentPlan.SubscriptionPlan,
            override val paymentMethod: PaymentMethodItem,
            val promoCode: PromoCodeItem?
        ) : PaymentTarget() {
            val productId: String
                get() = id

            val needsDetails: Boolean
                get() = hasMultipleTariffs

            override val productIdentity: ProductIdentity
                get() = ProductIdentity.Subscription(id)
        }
    }
}
