package com.talnemex.v3.items

import app.android.keyed.Keyed
import com.talnemex.difflist.Identifiable
import com.talnemex.v3.dto.subscriptions.PlanDto
import com.talnemex.v3.dto.subscriptions.RentPlanDto
import java.io.Serializable

/**
 * A way to pay for content: a subscription plan of a product, or a rent/buy plan of one resource.
 */
sealed class PaymentPlan : Identifiable, Serializable {
    abstract override val id: String
    abstract val name: String
    abstract val price: Price

    data class SubscriptionPlan(
        override val id: String,
        override val name: String,
        override val price: Price,
        val productId: String?,
        val inAppProduct: String?
    ) : PaymentPlan() {
        companion object {
            fun fromDto(dto: PlanDto): SubscriptionPlan = SubscriptionPlan(
                id = dto.id,
                name = dto.name.orEmpty(),
                price = Price.fromPhases(dto.phases, dto.paymentMethods.orEmpty()),
                productId = dto.product?.id,
                inAppProduct = dto.inAppProductId
            )
        }
    }

    data class RentPlan(
        override val id: String,
        override val name: String,
        override val price: Price,
        val type: Type
    ) : PaymentPlan() {

        /** TVOD rents for a time, EST buys for good; key is the API value. */
        enum class Type(override val key: String) : Keyed {
            TVOD("tvod"),
            EST("est");

            val apiName: String
                get() = key

            fun toApiName(): String = key
        }

        companion object {
            /** Null for a plan type this app does not know. */
            fun fromDto(dto: RentPlanDto): RentPlan? {
                val type = Type.values().find { it.key == dto.type } ?: return null
                return RentPlan(
                    id = dto.id,
                    name = dto.name.orEmpty(),
                    price = Price.fromPhases(
                        dto.phases,
                        dto.paymentMethods.orEmpty(),
                        // available_for_duration 0 means no limit: the plan then has no period.
                        PeriodItem.fromDto(dto.availableForDuration).takeIf { it.value > 0 } ?: PeriodItem.NONE,
                        PeriodItem.fromDto(dto.startWatchingInPeriod)
                    ),
                    type = type
                )
            }
        }
    }
}
