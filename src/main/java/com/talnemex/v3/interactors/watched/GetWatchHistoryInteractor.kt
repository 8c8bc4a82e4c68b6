/*
 * Loads one page of the signed-in user's watch history and turns each progress entry into a movie
 * or episode history item. interact returns an empty chunk when no access token is stored.
 * Otherwise it fetches progress for the page, and zipItemsById then requests short movie and
 * episode details for the page's resource ids. Each progress entry is matched to its fetched
 * details by resource id and carries its percent and parsed update time.
 */
package com.talnemex.v3.interactors.watched

import com.talnemex.api.Api
import com.talnemex.api.AccessTokenStore
import com.talnemex.api.ApiUser
import com.talnemex.libcommonutils.DateUtils2
import com.talnemex.v3.dto.EpisodeWithShortSeriesAndSeasonDto
import com.talnemex.v3.dto.ShortVodDto
import com.talnemex.v3.dto.WatchProgressDto
import com.talnemex.v3.items.ShortEpisodeItem
import com.talnemex.v3.items.ShortMoviePreviewItem
import com.talnemex.v3.items.WatchHistoryItem
import com.talnemex.v3.items.params.PaginationParams
import app.items.chunks.ItemsChunk
import app.items.interactors.ChunkLoadInteractor
import rx.Single

class GetWatchHistoryInteractor : ChunkLoadInteractor<PaginationParams, WatchHistoryItem> {
    private val api = Api()

    private fun Single<ItemsChunk<PaginationParams, WatchProgressDto>>.zipItemsById(): Single<ItemsChunk<PaginationParams, WatchHistoryItem>> =
            flatMap { chunk ->
                val moviesIds = chunk.items.filter { it.resource.type == "movie" }.map { it.resource.id }
                // Resources of any type other than "movie" or "episode" are never requested, so
                // they fall into the null branch below.
                val episodesIds = chunk.items.filter { it.resource.type == "episode" }.map { it.resource.id }
                // Zip waits for both lookups; an error from either one fails the whole page.
                Single.zip(
                        api.getAllShortMoviesByIds(moviesIds),
                        api.getAllShortEpisodesByIds(episodesIds)
                ) { movies, episodes ->
                    val moviesMap = movies.associateBy { it.id }
                    val episodesMap = episodes.associateBy { it.id }
                    // With map plus, an episode whose id equals a movie id replaces that movie, so
                    // the entry would become an Episode.
                    val itemsMap = moviesMap + episodesMap
                    chunk.map { item ->
                        when (val dto = itemsMap[item.resource.id]) {
                            is ShortVodDto -> WatchHistoryItem.Movie(
                                    id = item.id,
                                    item = ShortMoviePreviewItem.fromDto(dto),
                                    progressPercents = item.percents,
                                    updatedAt = DateUtils2.parseDateString(item.updatedAt)
                            )
                            is EpisodeWithShortSeriesAndSeasonDto -> WatchHistoryItem.Episode(
                                    id = item.id,
                                    item = ShortEpisodeItem.fromEpisodeWithSeriesDto(dto),
                                    updatedAt = DateUtils2.parseDateString(item.updatedAt),
                                    progressPercents = item.percents
                            )
                            else -> null
                        }
                    }
                }
            }

    override fun interact(params: PaginationParams): Single<ItemsChunk<PaginationParams, WatchHistoryItem>> =
            if (AccessTokenStore.hasAccessToken()) {
                ApiUser().getWatchProgress(params).zipItemsById()
            } else {
                // No request is made without a token.
                Single.just(ItemsChunk(emptyList()))
            }
}
