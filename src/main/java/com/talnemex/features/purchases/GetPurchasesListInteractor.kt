/*
 * Loads one page of the user's purchases and maps each DTO to Purchase. When there is no access
 * token or purchases are disabled, it returns an empty chunk instead of calling the API.
 */
package com.talnemex.features.purchases

import app.items.chunks.ItemsChunk
import com.talnemex.api.AccessTokenStore
import com.talnemex.api.ApiSubscriptions
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.utils.ConfigLoader
import com.talnemex.v3.items.params.PaginationParams
import rx.Single

object GetPurchasesListInteractor : SingleUseCase<ItemsChunk<PaginationParams, Purchase>, PaginationParams> {
    override fun execute(params: PaginationParams): Single<ItemsChunk<PaginationParams, Purchase>> =
        if (AccessTokenStore.hasAccessToken() && ConfigLoader.config.isPurchasesEnabled) {
            ApiSubscriptions()
                .getPurchasesPage(params)
                .map { it.map { purchaseDto -> Purchase.fromDto(purchaseDto) } }
        } else {
            Single.just(ItemsChunk(emptyList()))
        }
}
