/*
 * Loads one chunk of radio stations for the given pagination and filter params, converting each
 * entry with RadioStation.fromDto; a new Api instance is created on every call.
 */
package com.talnemex.v3.interactors.radio

import app.items.interactors.ChunkLoadInteractor
import app.radio.model.RadioStation
import com.talnemex.api.Api
import com.talnemex.v3.items.params.PaginationWithFiltersParams

class GetRadioStationsInteractor : ChunkLoadInteractor<PaginationWithFiltersParams, RadioStation> {
    override fun interact(params: PaginationWithFiltersParams) =
        Api().radioStations(params).map { chunk ->
            chunk.map { RadioStation.fromDto(it) }
        }

}
