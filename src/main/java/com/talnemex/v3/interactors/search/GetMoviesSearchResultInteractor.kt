/*
 * Runs a movie search for the given query page and converts each returned entry into a
 * ShortMoviePosterItem; one of the segment sources for GetSearchResultsInteractor.
 */
package com.talnemex.v3.interactors.search

import app.items.interactors.ChunkLoadInteractor
import com.talnemex.api.Api
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.params.PaginatedSearchParams

class GetMoviesSearchResultInteractor : ChunkLoadInteractor<PaginatedSearchParams, ShortMoviePosterItem> {
    override fun interact(params: PaginatedSearchParams) =
            Api().moviesSearch(params).map { it.map { ShortMoviePosterItem.fromDto(it) } }
}
