/*
 * Loads the distinct, non-null product names of the plans that conflict with a given plan id,
 * fetched from the subscriptions API.
 */
package com.talnemex.features.products

import com.talnemex.api.ApiSubscriptions
import com.talnemex.v3.dto.NestedProductDto
import rx.Single

object ConflictNamesRepository {
    private fun List<NestedProductDto>.extractNames() = mapNotNull { it.product.name }.distinct()

    fun loadConflictNames(planId: String): Single<List<String>> =
        ApiSubscriptions().getConflictPlans(planId)
            .map { it.extractNames() }
}
