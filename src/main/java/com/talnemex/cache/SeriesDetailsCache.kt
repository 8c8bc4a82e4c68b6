/*
 * Loads series details by id and maps them to a SeriesDetailsItem. It then asks
 * UserSeriesByIdInteractor for an episode id and returns a copy of the item with that episode
 * selected.
 */
package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.v3.dto.SeriesDetailsDto
import com.talnemex.v3.interactors.series.UserSeriesByIdInteractor
import com.talnemex.v3.items.SeriesDetailsItem
import rx.Single

object SeriesDetailsCache : LastLoadedItemCache<SeriesDetailsItem, String>() {
    private val nextEpisodeInteractor = UserSeriesByIdInteractor()

    override fun loadItem(id: String): Single<SeriesDetailsItem> {
        return Api().seriesDetails(id)
            .map { it.toSeriesItem() }
            .flatMap { loadNextEpisode(it) }
    }

    private fun SeriesDetailsDto.toSeriesItem(): SeriesDetailsItem {
        return SeriesDetailsItem.fromDto(this)
    }

    /**
     * A failure from the interactor fails the whole series load.
     */
    private fun loadNextEpisode(item: SeriesDetailsItem): Single<SeriesDetailsItem> {
        return nextEpisodeInteractor.interact(item.id)
            .map { item.withEpisode(it) }
    }

    private fun SeriesDetailsItem.withEpisode(episodeId: String?): SeriesDetailsItem {
        // When the interactor yields null, the first episode of the first season is chosen. If
        // there are no seasons, or that season has no episodes, null is passed on.
        return copyWithSelectedEpisode(episodeId ?: seasons.firstOrNull()?.episodes?.firstOrNull()?.id)
    }
}
