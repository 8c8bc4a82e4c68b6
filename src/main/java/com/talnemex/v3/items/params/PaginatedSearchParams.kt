package com.talnemex.v3.items.params

import java.io.Serializable

/**
 * A page of search results for query, optionally limited to the days from startDate to endDate
 * (milliseconds).
 * offset is where the requested page starts (requests and paging use it); page is the page number
 * the *PageParams mappers in api set.
 */
data class PaginatedSearchParams(
    val query: String,
    val startDate: Long? = null,
    val endDate: Long? = null,
    val offset: Int = 0,
    val page: Int = 0,
    val limit: Int = PaginationParams.DEFAULT_LIMIT
) : Serializable {
}
