package com.talnemex.v3.items.params

import java.io.Serializable

/**
 * One page of a list, limit items long.
 * offset is where the requested page starts (requests and paging use it); page is the page number
 * the *PageParams mappers in api set.
 */
data class PaginationParams(
    val offset: Int = 0,
    val page: Int = 0,
    val limit: Int = DEFAULT_LIMIT
) : Serializable {
    companion object {
        const val DEFAULT_LIMIT = 20
    }
}
