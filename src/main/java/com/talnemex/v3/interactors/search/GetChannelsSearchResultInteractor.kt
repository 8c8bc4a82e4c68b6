/*
 * Produces one page of channel search results as ShortChannelItem, and is one of the six sources
 * GetSearchResultsInteractor combines.
 */
package com.talnemex.v3.interactors.search

import app.items.chunks.ItemsChunk
import app.items.interactors.ChunkLoadInteractor
import com.talnemex.api.Api
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.params.PaginatedSearchParams
import rx.Single

class GetChannelsSearchResultInteractor : ChunkLoadInteractor<PaginatedSearchParams, ShortChannelItem> {
    override fun interact(params: PaginatedSearchParams) =
            if (!params.query.isNullOrBlank()) {
                Api().shortChannelsSearch(params)
                        .map { chunk -> chunk.map { ShortChannelItem.create(it) } }
            } else {
                // No query: skip the request and return an empty chunk
                Single.just(ItemsChunk(emptyList()))
            }
}
