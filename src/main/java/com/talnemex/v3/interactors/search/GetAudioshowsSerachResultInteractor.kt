/*
 * Runs an audioshow search for the given query page and turns each returned entry into a
 * ShortAudioshowItem, serving as one segment source for GetSearchResultsInteractor.
 */
package com.talnemex.v3.interactors.search

import app.items.interactors.ChunkLoadInteractor
import com.talnemex.api.Api
import com.talnemex.v3.items.ShortAudioshowItem
import com.talnemex.v3.items.params.PaginatedSearchParams

class GetAudioshowsSerachResultInteractor : ChunkLoadInteractor<PaginatedSearchParams, ShortAudioshowItem> {
    override fun interact(params: PaginatedSearchParams) =
            Api().audioshowsSearch(params).map { it.map { ShortAudioshowItem.createFromDto(it) } }
}
