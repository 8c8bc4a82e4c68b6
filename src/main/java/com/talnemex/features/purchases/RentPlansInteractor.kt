package com.talnemex.features.purchases

import com.talnemex.api.ApiSubscriptions
import com.talnemex.kotlin.extensions.rx.awaitSingle
import com.talnemex.utils.ConfigLoader
import com.talnemex.v3.dto.subscriptions.RentPlanDto
import com.talnemex.v3.items.PaymentPlan.RentPlan
import rx.Single

/**
 * Interactor to get rent plans for item
 */
object RentPlansInteractor {
    /**
     * Suspending form of getRentPlans, with the same empty result when purchases are disabled.
     */
    suspend fun fetchRentPlans(contentId: String, type: RentPlan.Type): List<RentPlan> =
        getRentPlans(contentId, type).awaitSingle()

    /**
     * Get rent plans for item
     * @param contentId Item id
     * @param planType Payment plan type
     */
    fun getRentPlans(contentId: String, planType: RentPlan.Type): Single<List<RentPlan>> =
        if (ConfigLoader.config.isPurchasesEnabled) {
            // Unlike the other loaders here, this request does not check for an access token
            // first.
            ApiSubscriptions().getRentPlans(listOf(contentId), planType)
                .map { it.mapRentPlans() }
        } else {
            Single.just(emptyList())
        }

    /**
     * Plans that RentPlan.fromDto maps to null are dropped.
     */
    private fun List<RentPlanDto>.mapRentPlans(): List<RentPlan> =
        mapNotNull { planDto -> RentPlan.fromDto(planDto) }
}
