/*
 * Exposes series details previously stored in the shared last-loaded cache, which
 * SeriesDetailsByEpisodeInteractor fills on each successful load.
 */
package com.talnemex.v3.interactors.series

import com.talnemex.cache.SeriesDetailsCache as LastLoadedSeriesDetailsCache
import com.talnemex.v3.items.SeriesDetailsItem
import rx.Single

class SeriesDetailsCache {
    private val detailsInteractor = SeriesDetailsByEpisodeInteractor()

    fun loadSeriesDetails(id: String): Single<SeriesDetailsItem> =
            LastLoadedSeriesDetailsCache.get(id)
}
