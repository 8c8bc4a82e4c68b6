/*
 * Fetches short channel records for the ids in the params and maps each item of the returned chunk
 * through ShortChannelItem.create; no reordering is done here, so items keep the API's order.
 */
package com.talnemex.v3.interactors.favorites

import app.items.chunks.ItemsChunk
import app.items.interactors.ChunkLoadInteractor
import com.talnemex.api.Api
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.params.PaginatedByIdsParams
import rx.Single

class GetChannelsByIdsInteractor : ChunkLoadInteractor<PaginatedByIdsParams, ShortChannelItem> {
    override fun interact(params: PaginatedByIdsParams): Single<ItemsChunk<PaginatedByIdsParams, ShortChannelItem>> =
        Api().getShortChannelsByIds(params).map { it.map { ShortChannelItem.create(it) } }
}
