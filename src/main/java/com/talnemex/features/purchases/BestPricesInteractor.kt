/*
 * Fetches the best purchase price per content id, either as an Rx Single or as a suspending call.
 * Content of unsupported types is filtered out, and when purchases are disabled or nothing is left
 * after filtering, an empty map is returned without any request.
 */
package com.talnemex.features.purchases

import com.talnemex.api.Api
import com.talnemex.kotlin.extensions.rx.awaitSingle
import com.talnemex.utils.ConfigLoader
import com.talnemex.v3.dto.BestPriceDto
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.SimplePrice
import rx.Single

/**
 * Interactor to get best prices for items
 */
object BestPricesInteractor {
    /**
     * Plan types that are queried when the caller gives no type.
     */
    private val allPaymentPlanTypes: List<PaymentPlan.RentPlan.Type> = listOf(
        PaymentPlan.RentPlan.Type.TVOD,
        PaymentPlan.RentPlan.Type.EST
    )
    private val supportedContentTypes: Set<ContentIdentity.Type> = setOf(
        ContentIdentity.Type.AUDIOSHOW,
        ContentIdentity.Type.EPISODE,
        ContentIdentity.Type.MOVIE,
        ContentIdentity.Type.SERIES,
        ContentIdentity.Type.AUDIOSHOW_PART
    )

    suspend fun fetchBestPrices(
        content: List<ContentToPurchase>,
        type: PaymentPlan.RentPlan.Type?
    ): Map<String, SimplePrice> = getBestPrices(content, type).awaitSingle()

    /**
     * Get best prices for items
     * @param content Items to get prices for
     * @param type Payment plan type
     * @return Map of item id to price
     */
    fun getBestPrices(
        content: List<ContentToPurchase>,
        type: PaymentPlan.RentPlan.Type? = null
    ): Single<Map<String, SimplePrice>> =
        if (ConfigLoader.config.isPurchasesEnabled) {
            content.filter { it.contentIdentity.type in supportedContentTypes }.takeIf { it.isNotEmpty() }
                ?.let {
                    // A given type narrows the query to that single plan type.
                    Api().bestPrices(it, if (type == null) allPaymentPlanTypes else listOf(type))
                        .map { prices -> prices.mapPricesByContentId() }
                }
                ?: Single.just(emptyMap())
        } else {
            Single.just(emptyMap())
        }

    /**
     * Each price DTO yields one pair per resource, all sharing one price; for example, resources a
     * and b both map to the same price. DTOs without a usable price add nothing, and a repeated id
     * keeps the last price.
     */
    private fun List<BestPriceDto>.mapPricesByContentId() = flatMap { priceDto ->
        SimplePrice.fromBestPrice(priceDto)?.let { price -> priceDto.resources.map { it.id to price } }
            ?: emptyList()
    }.toMap()
}
