package com.talnemex.api

import com.talnemex.api.util.ListItemsResponse
import com.talnemex.v3.dto.EpisodeWithShortSeriesAndSeasonDto
import rx.Single

/**
 * Loads one chunk of episodes, the whole chunk in a single page.
 */
object ShortEpisodesByIdsChunk : (List<String>) -> Single<ListItemsResponse<EpisodeWithShortSeriesAndSeasonDto>> by { idsChunk ->
    Api.rest
            .getEpisodes(
                    ids = idsChunk.joinToString(","),
                    offset = 0,
                    limit = idsChunk.size
            )
}
