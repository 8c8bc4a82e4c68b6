/*
 * Searches program events, then fetches blackouts for the channels on that page and builds each
 * ProgramEventInfoItem from its event, its channel's blackouts and the current time; flatMap makes
 * the blackout lookup wait for the search result.
 */
package com.talnemex.v3.interactors.search

import app.items.interactors.ChunkLoadInteractor
import com.talnemex.api.Api
import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.cache.BlackoutsCache
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.params.PaginatedSearchParams
import java.util.Date

class GetEventsSearchResultInteractor : ChunkLoadInteractor<PaginatedSearchParams, ProgramEventInfoItem> {

    /**
     * The instant used as "now" comes from this Ntp instance, obtained once per interactor.
     */
    private val ntp = Ntp.getInstance(TvApplication.instance)

    override fun interact(params: PaginatedSearchParams) =
            Api().eventsSearch(params).flatMap { chunk ->
                val channelsIds = chunk.items.mapTo(HashSet()) { it.channel.id }
                BlackoutsCache.getGroupedBlackouts(channelsIds).map { blackoutsMap ->
                    val now = Date(ntp.currentTime)
                    chunk.map { item ->
                        ProgramEventInfoItem.fromDto(item, blackoutsMap[item.channel.id] ?: emptyList(), now)
                    }
                }
            }
}
