/*
 * Loads one page of short series and turns it into poster items for chunked list loading, so the
 * caller gets poster items rather than raw DTOs.
 */
package com.talnemex.v3.interactors.series

import app.items.chunks.ItemsChunk
import app.items.interactors.ChunkLoadInteractor
import com.talnemex.api.Api
import com.talnemex.v3.dto.ShortVodDto
import com.talnemex.v3.items.ShortSeriesPosterItem
import com.talnemex.v3.items.params.PaginationWithFiltersParams
import rx.Single

class GetSeriesInteractor : ChunkLoadInteractor<PaginationWithFiltersParams, ShortSeriesPosterItem> {
    /**
     * A new Api instance is created per call, and the request parameters are passed through
     * unchanged; each DTO in the loaded chunk becomes a poster item.
     */
    override fun interact(params: PaginationWithFiltersParams): Single<ItemsChunk<PaginationWithFiltersParams, ShortSeriesPosterItem>> =
            Api().shortSeries2(params).map(::mapToPosterItems)

    private fun mapToPosterItems(chunk: ItemsChunk<PaginationWithFiltersParams, ShortVodDto>): ItemsChunk<PaginationWithFiltersParams, ShortSeriesPosterItem> =
            chunk.map(ShortSeriesPosterItem.Companion::fromDto)
}
