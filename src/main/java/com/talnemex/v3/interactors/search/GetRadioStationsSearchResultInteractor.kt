/*
 * Runs a radio station search for the given query page and converts each returned entry with
 * RadioStation.fromDto; one of the segment sources for GetSearchResultsInteractor.
 */
package com.talnemex.v3.interactors.search

import app.items.interactors.ChunkLoadInteractor
import app.radio.model.RadioStation
import com.talnemex.api.Api
import com.talnemex.v3.items.params.PaginatedSearchParams

class GetRadioStationsSearchResultInteractor : ChunkLoadInteractor<PaginatedSearchParams, RadioStation> {
    override fun interact(params: PaginatedSearchParams) =
            Api().radioStationsSearch(params).map { chunk ->
                chunk.map { RadioStation.fromDto(it) }
            }
}
