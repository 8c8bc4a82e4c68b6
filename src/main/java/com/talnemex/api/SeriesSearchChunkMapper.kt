/*
 * Turns search params and a page number into a copy pointing at that page.
 */
package com.talnemex.api

import com.talnemex.v3.items.params.PaginatedSearchParams

private object SeriesSearchChunkMapper : (PaginatedSearchParams, Int) -> PaginatedSearchParams {
    override fun invoke(params: PaginatedSearchParams, page: Int): PaginatedSearchParams {
        return params.copy(page = page)
    }
}
