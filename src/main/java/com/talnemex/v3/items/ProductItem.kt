/*
 * Wraps a subscription product from the API together with its plans and the user's current payment
 * state. The isPaying and error views read that state, which starts Idle.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable
import com.talnemex.v3.dto.subscriptions.ProductDto
import java.io.Serializable

/**
 * A subscription product with its plans and the state of the user's payment for it.
 */
data class ProductItem(
    override val id: String,
    val name: String,
    val plans: ProductPlans,
    val paymentStatus: PaymentStatus = PaymentStatus.Idle,
    val description: String? = null,
    val image: Image? = null,
    val promoCode: PromoCodeItem? = null
) : Identifiable, Serializable {

    /**
     * True only while a payment waits for the server; Idle, Purchased and Error all give false.
     */
    val isPaying: Boolean
        get() = paymentStatus is PaymentStatus.Pending

    /**
     * Null unless the last payment failed.
     */
    val error: PaymentStatus.Error?
        get() = paymentStatus as? PaymentStatus.Error

    companion object {
        /**
         * The product starts Idle, without a promo code.
         */
        fun fromDto(dto: ProductDto): ProductItem = ProductItem(
            id = dto.id,
            name = dto.name.orEmpty(),
            plans = ProductPlans.fromDto(dto.plans),
            description = dto.description,
            image = Image.fromImages(dto.images)
        )

        /**
         * Keeps the fields fromDto sets, rebuilds the plans with the promo, and records the code
         * on the item.
         */
        fun fromDtoWithPromo(dto: ProductDto, promo: PromoCodeItem): ProductItem =
            fromDto(dto).copy(plans = ProductPlans.fromDto(dto.plans, promo), promoCode = promo)
    }
}
