/*
 * Loads a page of recommended movies and series for the signed-in user and turns each entry into a
 * poster item according to its type. Without a stored access token it returns an empty chunk and
 * sends no request.
 */
package com.talnemex.features.recommendations

import app.items.chunks.ItemsChunk
import app.items.interactors.ChunkLoadInteractor
import com.talnemex.api.AccessTokenStore
import com.talnemex.api.ApiUser
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.ShortSeriesPosterItem
import com.talnemex.v3.items.ShortVodItem
import com.talnemex.v3.items.params.PaginationParams
import rx.Single

class GetUserRecommendations(
        private val resourceTypeFilter: List<String> = listOf("series", "movies")
) : ChunkLoadInteractor<PaginationParams, ShortVodItem> {

    override fun interact(params: PaginationParams): Single<ItemsChunk<PaginationParams, ShortVodItem>> {
        // The token is checked on every call, so the same interactor gives empty results before
        // sign-in and real ones after it.
        return if (AccessTokenStore.hasAccessToken()) {
            ApiUser().getUserRecommendations(params, resourceTypeFilter)
                .map { chunk ->
                    chunk.map {
                        // Entries whose type is neither "movie" nor "series" are mapped to null
                        // here.
                        when (it.type) {
                            "movie" -> ShortMoviePosterItem.fromDto(it)
                            "series" -> ShortSeriesPosterItem.fromDto(it)
                            else -> null
                        }
                    }
                }
        } else {
            Single.just(ItemsChunk(emptyList()))
        }
    }
}
