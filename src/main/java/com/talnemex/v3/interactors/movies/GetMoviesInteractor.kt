/*
 * Fetches one filtered page of short movies from the Api and converts every DTO in the returned
 * chunk into a poster item. MovieDetailsInteractor uses it to load the recommended movies shown
 * with a movie's details.
 */
package com.talnemex.v3.interactors.movies

import app.items.chunks.ItemsChunk
import app.items.interactors.ChunkLoadInteractor
import com.talnemex.api.Api
import com.talnemex.v3.dto.ShortVodDto
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.params.PaginationWithFiltersParams

class GetMoviesInteractor : ChunkLoadInteractor<PaginationWithFiltersParams, ShortMoviePosterItem> {
    private fun mapToPosterItems(chunk: ItemsChunk<PaginationWithFiltersParams, ShortVodDto>) =
        chunk.map { ShortMoviePosterItem.fromDto(it) }
    override fun interact(params: PaginationWithFiltersParams) = Api()
        .getShortMovies(params)
        .map { mapToPosterItems(it) }
}
