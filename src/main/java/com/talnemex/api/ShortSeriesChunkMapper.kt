/*
 * Maps filter-pagination params and a page number to a copy with only that page changed.
 */
package com.talnemex.api

import com.talnemex.v3.items.params.PaginationWithFiltersParams

private object ShortSeriesChunkMapper : (PaginationWithFiltersParams, Int) -> PaginationWithFiltersParams {
    override fun invoke(params: PaginationWithFiltersParams, page: Int): PaginationWithFiltersParams {
        return params.copy(page = page)
    }
}
