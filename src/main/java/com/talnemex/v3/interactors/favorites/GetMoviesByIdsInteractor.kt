/*
 * Fetches short movie records for the ids in the params and maps each item of the returned chunk
 * through ShortMoviePosterItem.fromDto; no reordering is done here, so items keep the API's order.
 */
package com.talnemex.v3.interactors.favorites

import app.items.chunks.ItemsChunk
import app.items.interactors.ChunkLoadInteractor
import com.talnemex.api.Api
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.params.PaginatedByIdsParams
import rx.Single

class GetMoviesByIdsInteractor : ChunkLoadInteractor<PaginatedByIdsParams, ShortMoviePosterItem> {
    override fun interact(params: PaginatedByIdsParams): Single<ItemsChunk<PaginatedByIdsParams, ShortMoviePosterItem>> =
        Api().getShortMoviesByIds(params).map { it.map { ShortMoviePosterItem.fromDto(it) } }
}
