/*
 * Runs a series search for the given query page and converts each returned entry into a
 * ShortSeriesPosterItem; one of the segment sources for GetSearchResultsInteractor.
 */
package com.talnemex.v3.interactors.search

import app.items.interactors.ChunkLoadInteractor
import com.talnemex.api.Api
import com.talnemex.v3.items.ShortSeriesPosterItem
import com.talnemex.v3.items.params.PaginatedSearchParams

class GetSeriesSearchResultInteractor : ChunkLoadInteractor<PaginatedSearchParams, ShortSeriesPosterItem> {
    override fun interact(params: PaginatedSearchParams) =
            Api().shortSeriesSearch(params).map { it.map { ShortSeriesPosterItem.fromDto(it) } }
}
