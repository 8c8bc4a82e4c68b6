package com.talnemex.v3.items

import com.talnemex.v3.entities.payments.ProductIdentity
import java.io.Serializable

/**
 * The ways to get access to a piece of content: subscribe to a product, rent, buy, or buy
 * seasons, each with its lowest price, and the state of a payment already started.
 */
data class PurchaseOptions(
    val subscription: SubscriptionOption?,
    val rentPrice: SimplePrice?,
    val purchasePrice: SimplePrice?,
    val seasonsPrice: SimplePrice?,
    val rents: List<PaymentPlan.RentPlan>,
    val purchases: List<PaymentPlan.RentPlan>,
    val seasonsProducts: List<ProductItem>,
    val paymentStatus: PaymentStatus
) : Serializable {

    /** The products that give access, and the price of the cheapest plan among them. */
    data class SubscriptionOption(val products: List<ProductItem>, val price: SimplePrice?) : Serializable {
        val product: ProductItem?
            get() = products.singleOrNull()
    }

    val products: List<ProductItem>
        get() = subscription?.products.orEmpty()

    val rent: SimplePrice?
        get() = rentPrice

    val purchase: SimplePrice?
        get() = purchasePrice

    val seasons: SimplePrice?
        get() = seasonsPrice

    private val optionsCount: Int
        get() = listOfNotNull(subscription, rentPrice, purchasePrice, seasonsPrice).size

    val hasOptions: Boolean
        get() = optionsCount > 0

    val hasMultipleOptions: Boolean
        get() = optionsCount > 1

    companion object {
        fun build(
            minRentPrices: List<SimplePrice>,
            minPurchasePrices: List<SimplePrice>,
            minSeasonPrices: List<SimplePrice>,
            products: List<ProductItem>,
            seasonsProducts: List<ProductItem>,
            statuses: Map<ProductIdentity, PaymentStatus>,
            content: PlayableContentInfo,
            rentsTvod: List<PaymentPlan.RentPlan>,
            rentsEst: List<PaymentPlan.RentPlan>
        ): PurchaseOptions {
            val plans = products.flatMap { it.plans.subscriptions }
            val cheapest = plans.minByOrNull { it.price.money.value }
            val subscriptionPrice = cheapest?.price?.money?.let {
                SimplePrice(it.value, it.formatted.takeIf { _ -> it.value > 0 }, plans.size > 1)
            }
            // A payment for the content itself comes first, then one for any of its products.
            val paymentStatus = content.contentToPurchase?.let { statuses[ProductIdentity.Purchase(it.id)] }
                ?: (products + seasonsProducts).map { it.paymentStatus }.firstOrNull { it != PaymentStatus.Idle }
                ?: PaymentStatus.Idle
            return PurchaseOptions(
                subscription = products.takeIf { it.isNotEmpty() }?.let { SubscriptionOption(it, subscriptionPrice) },
                rentPrice = SimplePrice.cheapest(minRentPrices),
                purchasePrice = SimplePrice.cheapest(minPurchasePrices),
                seasonsPrice = SimplePrice.cheapest(minSeasonPrices),
                rents = rentsTvod,
                purchases = rentsEst,
                seasonsProducts = seasonsProducts,
                paymentStatus = paymentStatus
            )
        }
    }
}
