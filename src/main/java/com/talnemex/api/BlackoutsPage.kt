/*
 * Fetches one slice of short blackouts by offset and limit through the REST client.
 */
package com.talnemex.api

import com.talnemex.api.util.ListItemsResponse
import com.talnemex.v3.dto.ShortBlackoutDto
import rx.Single

object BlackoutsPage : (Int, Int) -> Single<ListItemsResponse<ShortBlackoutDto>> by { offset, limit ->
    Api.rest.getBlackouts(offset = offset, limit = limit)
}
