package com.talnemex.v3.items.params

import java.io.Serializable

/**
 * A page of the items with the given ids, in that order.
 * offset is where the requested page starts (requests and paging use it); page is the page number
 * the *PageParams mappers in api set.
 */
data class PaginatedByIdsParams(
    val ids: List<String>,
    val offset: Int = 0,
    val page: Int = 0,
    val limit: Int = PaginationParams.DEFAULT_LIMIT
) : Serializable {
}
