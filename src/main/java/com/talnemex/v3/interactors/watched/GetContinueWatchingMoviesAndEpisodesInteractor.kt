/*
 * Builds a page of continue-watching entries for the signed-in user: it fetches the chunk of
 * watched ids, loads the matching movie and episode details and their watch progress in parallel,
 * then turns each id into a Movie or Episode list item carrying its progress.
 */
package com.talnemex.v3.interactors.watched

import app.items.chunks.ItemsChunk
import app.items.interactors.ChunkLoadInteractor
import com.talnemex.api.AccessTokenStore
import com.talnemex.api.Api
import com.talnemex.api.ApiUser
import com.talnemex.v3.dto.EpisodeWithShortSeriesAndSeasonDto
import com.talnemex.v3.dto.ShortVodDto
import com.talnemex.v3.entities.WatchProgressCache
import com.talnemex.v3.items.ContentListItem
import com.talnemex.v3.items.ShortEpisodeItem
import com.talnemex.v3.items.ShortMoviePreviewItem
import com.talnemex.v3.items.params.PaginationParams
import rx.Single

class GetContinueWatchingMoviesAndEpisodesInteractor : ChunkLoadInteractor<PaginationParams, ContentListItem> {
    private val api = Api()

    override fun execute(params: PaginationParams): Single<ItemsChunk<PaginationParams, ContentListItem>> {
        // Without an access token no request is sent and an empty chunk is returned.
        return if (AccessTokenStore.hasAccessToken()) {
            ApiUser().getContinueWatching(params)
                    .flatMap { chunk ->
                        val moviesIds = chunk.items.filter { it.type == "movie" }.map { it.id }
                        val episodesIds = chunk.items.filter { it.type == "episode" }.map { it.id }
                        val loadMovies = api.getAllShortMoviesByIds(moviesIds)
                        val loadEpisodes = api.getAllShortEpisodesByIds(episodesIds)
                        val loadProgresses = WatchProgressCache.getWatchProgressInfo(moviesIds + episodesIds)
                        // All three loads must succeed before the chunk is built; an error from
                        // any one fails the whole result.
                        Single.zip(loadMovies, loadEpisodes, loadProgresses) { movies, episodes, progresses ->
                            val itemsMap = movies.associateBy { it.id } + episodes.associateBy { it.id }
                            chunk.map {
                                val dto = itemsMap[it.id]
                                // With no progress entry the item still appears, with an empty
                                // progress id and 0 percent.
                                val progress = progresses[it.id]
                                when (dto) {
                                    is ShortVodDto -> ContentListItem.Movie(progress?.progressId
                                            ?: "", ShortMoviePreviewItem.fromDto(dto), progress?.percents
                                            ?: 0)
                                    is EpisodeWithShortSeriesAndSeasonDto -> ContentListItem.Episode(
                                            progress?.progressId
                                                    ?: "", ShortEpisodeItem.fromEpisodeWithSeriesDto(dto), progress?.percents ?: 0)
                                    else -> null
                                }
                            }
                        }
                    }
        } else {
            Single.just(ItemsChunk(emptyList()))
        }
    }
}
