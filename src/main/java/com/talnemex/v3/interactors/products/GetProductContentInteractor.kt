/*
 * Combines the first chunk of channels, movies and series for a product into a list of typed
 * segments. All three requests use the same parameters and run through Single.zip, so one failure
 * fails the whole result. Empty types are left out.
 */
package com.talnemex.v3.interactors.products

import app.items.chunks.ItemsChunk
import app.items.interactors.ChunkLoadInteractor
import com.talnemex.v3.items.ContentByProductSegment
import com.talnemex.v3.items.NamedItem
import com.talnemex.v3.items.params.ProductItemsParams
import rx.Single

class GetProductContentInteractor : ChunkLoadInteractor<NamedItem, ContentByProductSegment> {

    private val channelsInteractor = GetChannelsByProductInteractor()
    private val moviesInteractor = GetMoviesByProductInteractor()
    private val seriesInteractor = GetSeriesByProductInteractor()

    /**
     * A segment has more items when a next chunk exists. If the total is unknown it falls back to
     * the loaded size, so three loaded items with no total give 3.
     */
    private fun createSegment(product: NamedItem, chunk: ItemsChunk<ProductItemsParams, *>, type: ContentByProductSegment.Type) =
            ContentByProductSegment(
                    product,
                    chunk.items.filterNotNull(),
                    chunk.nextChunkParams != null,
                    type,
                    chunk.possibleTotalCount ?: chunk.items.size
            )

    /**
     * Order is always channels, movies, series. A product with no movies yields two segments, and
     * with nothing at all an empty chunk.
     */
    private fun buildSegments(params: NamedItem,
                              channels: ItemsChunk<ProductItemsParams, *>,
                              movies: ItemsChunk<ProductItemsParams, *>,
                              series: ItemsChunk<ProductItemsParams, *>) =
            listOf(
                    channels.let { createSegment(params, it, ContentByProductSegment.Type.CHANNELS) },
                    movies.let { createSegment(params, it, ContentByProductSegment.Type.MOVIES) },
                    series.let { createSegment(params, it, ContentByProductSegment.Type.SERIES) }
            ).filter { it.items.isNotEmpty() }.let { ItemsChunk<NamedItem, ContentByProductSegment>(it) }

    /**
     * The product id becomes the shared paging parameters for all three requests.
     */
    override fun interact(params: NamedItem): Single<ItemsChunk<NamedItem, ContentByProductSegment>> =
            ProductItemsParams(params.id).let { itemsParams ->
                Single.zip(
                        channelsInteractor.interact(itemsParams),
                        moviesInteractor.interact(itemsParams),
                        seriesInteractor.interact(itemsParams)
                ) { channels, movies, series -> buildSegments(params, channels, movies, series) }
            }

}
