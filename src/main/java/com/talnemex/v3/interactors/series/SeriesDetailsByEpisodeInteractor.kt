/*
 * Fetches series details by episode id, maps them to a details item and records the result in the
 * shared last-loaded details cache.
 */
package com.talnemex.v3.interactors.series

import com.talnemex.api.Api
import com.talnemex.cache.SeriesDetailsCache as LastLoadedSeriesDetailsCache
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.v3.dto.SeriesDetailsDto
import com.talnemex.v3.items.SeriesDetailsItem
import rx.Single

class SeriesDetailsByEpisodeInteractor : SingleUseCase<SeriesDetailsItem, String> {
    /**
     * The cache write runs only on success and after mapping, and is keyed by the item's own id,
     * not by the episode id passed in.
     */
    override fun interact(params: String): Single<SeriesDetailsItem> =
            Api().episodeSeriesDetails(params).map(::mapToSeriesDetailsItem).doOnSuccess(::cacheSeriesDetails)
    
    private fun mapToSeriesDetailsItem(dto: SeriesDetailsDto): SeriesDetailsItem =
            SeriesDetailsItem.fromDto(dto)
    
    private fun cacheSeriesDetails(item: SeriesDetailsItem) {
        LastLoadedSeriesDetailsCache.put(item.id, item)
    }
}
