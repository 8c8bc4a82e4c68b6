package com.talnemex.api

import com.talnemex.api.util.ListItemsResponse
import com.talnemex.v3.dto.ShortVodDto
import rx.Single

/**
 * Loads one chunk of movies, the whole chunk in a single page.
 */
object ShortMoviesByIdsChunk : (List<String>) -> Single<ListItemsResponse<ShortVodDto>> by { idsChunk ->
    Api.rest
            .getShortMovies(
                    offset = 0,
                    limit = idsChunk.size,
                    idsIn = idsChunk.joinToString(",")
            )
}
