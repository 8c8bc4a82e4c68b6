package com.talnemex.v3.items

import android.content.res.Resources
import com.talnemex.v3.dto.subscriptions.PlanDto
import java.io.Serializable

/**
 * The subscription plans of a product, in the order the server lists them.
 */
data class ProductPlans(
    val subscriptions: List<PaymentPlan.SubscriptionPlan>
) : Serializable {
    /** The price of the cheapest plan, or null without plans. */
    fun formatPrice(resources: Resources, withRegularOption: Boolean = false): Price.FormattedPrice? =
        subscriptions.minByOrNull { it.price.money.value }?.price?.format(resources, withRegularOption = withRegularOption)

    companion object {
        /** The promo code is applied by the server when the plans are requested with it. */
        fun fromDto(plans: List<PlanDto>?, promo: PromoCodeItem? = null): ProductPlans =
            ProductPlans(plans.orEmpty().map { PaymentPlan.SubscriptionPlan.fromDto(it) })
    }
}
