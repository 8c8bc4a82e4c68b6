package com.talnemex.v3.items.params

import com.talnemex.v3.items.ContentFilters
import java.io.Serializable

/**
 * A page of a list narrowed by genre, country and language filters.
 * offset is where the requested page starts (requests and paging use it); page is the page number
 * the *PageParams mappers in api set.
 */
data class PaginationWithFiltersParams(
    val filter: ContentFilters,
    val offset: Int = 0,
    val page: Int = 0,
    val limit: Int = PaginationParams.DEFAULT_LIMIT
) : Serializable {
}
