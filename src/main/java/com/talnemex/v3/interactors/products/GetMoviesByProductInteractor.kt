/*
 * Loads one chunk of movies for a product and converts each movie DTO into a ShortMoviePosterItem,
 * keeping the chunk's paging data.
 */
package com.talnemex.v3.interactors.products

import app.items.chunks.ItemsChunk
import app.items.interactors.ChunkLoadInteractor
import com.talnemex.api.Api
import com.talnemex.v3.dto.ShortVodDto
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.params.ProductItemsParams
import rx.Single

class GetMoviesByProductInteractor : ChunkLoadInteractor<ProductItemsParams, ShortMoviePosterItem> {
    private fun mapMovies(it: ItemsChunk<ProductItemsParams, ShortVodDto>): ItemsChunk<ProductItemsParams, ShortMoviePosterItem> = it.map { dto -> ShortMoviePosterItem.fromDto(dto) }

    override fun interact(item: ProductItemsParams): Single<ItemsChunk<ProductItemsParams, ShortMoviePosterItem>> {
        // A new Api instance is made per call; the mapping runs only if the request succeeds.
        return Api().productMovies(item).map(::mapMovies)
    }
}
