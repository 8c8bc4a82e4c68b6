/*
 * Loads one chunk of series for a product and converts each series DTO into a
 * ShortSeriesPosterItem, keeping the chunk's paging data.
 */
package com.talnemex.v3.interactors.products

import app.items.chunks.ItemsChunk
import app.items.interactors.ChunkLoadInteractor
import com.talnemex.api.Api
import com.talnemex.v3.dto.ShortVodDto
import com.talnemex.v3.items.ShortSeriesPosterItem
import com.talnemex.v3.items.params.ProductItemsParams
import rx.Single

class GetSeriesByProductInteractor : ChunkLoadInteractor<ProductItemsParams, ShortSeriesPosterItem> {
    private fun mapSeries(it: ItemsChunk<ProductItemsParams, ShortVodDto>): ItemsChunk<ProductItemsParams, ShortSeriesPosterItem> = it.map { dto -> ShortSeriesPosterItem.fromDto(dto) }

    override fun interact(item: ProductItemsParams): Single<ItemsChunk<ProductItemsParams, ShortSeriesPosterItem>> {
        // A new Api instance is made per call; the response uses the same DTO type as movies but
        // maps to series items.
        return Api().productSeries(item).map(::mapSeries)
    }
}
