package com.talnemex.api

import com.talnemex.api.util.ListItemsResponse
import com.talnemex.v3.dto.ShortChannelDto
import rx.Single

/**
 * Loads one chunk of channels, the whole chunk in a single page.
 */
object ShortChannelsByIdsChunk : (List<String>) -> Single<ListItemsResponse<ShortChannelDto>> by { idsChunk ->
    Api.rest
            .getShortChannels(
                    offset = 0,
                    limit = idsChunk.size,
                    idsIn = idsChunk.joinToString(",")
            )
}
