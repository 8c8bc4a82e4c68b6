/*
 * Loads one chunk of channels for a product and converts each channel DTO into a ShortChannelItem,
 * keeping the chunk's paging data.
 */
package com.talnemex.v3.interactors.products

import app.items.chunks.ItemsChunk
import app.items.interactors.ChunkLoadInteractor
import com.talnemex.api.Api
import com.talnemex.v3.dto.ShortChannelDto
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.params.ProductItemsParams
import rx.Single

class GetChannelsByProductInteractor : ChunkLoadInteractor<ProductItemsParams, ShortChannelItem> {
    private fun mapChannels(it: ItemsChunk<ProductItemsParams, ShortChannelDto>): ItemsChunk<ProductItemsParams, ShortChannelItem> = it.map { dto -> ShortChannelItem.create(dto) }

    override fun interact(item: ProductItemsParams): Single<ItemsChunk<ProductItemsParams, ShortChannelItem>> {
        // A new Api instance is made per call; mapping is done on the chunk as a whole.
        return Api().productChannels(item).map(::mapChannels)
    }
}
