/*
 * Fetches one page of named filter options for a filter type and content type that are fixed at
 * construction. Each call's offset and limit go straight to the REST request, and the content type
 * is sent as appContentType.
 */
package com.talnemex.api

import com.talnemex.api.util.ListItemsResponse
import com.talnemex.v3.dto.ItemWithNameDto
import rx.Single

class FilterOptionsPage(
        private val filterType: String,
        private val contentType: String
) : (Int, Int) -> Single<ListItemsResponse<ItemWithNameDto>> {
    override fun invoke(offset: Int, limit: Int): Single<ListItemsResponse<ItemWithNameDto>> =
            Api.rest.getItemsByType(
                    filterType = filterType,
                    appContentType = contentType,
                    offset = offset,
                    limit = limit
            )
}
