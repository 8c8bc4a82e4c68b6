/*
 * Returns a copy of the audio show search params with only the page replaced.
 */
package com.talnemex.api

import com.talnemex.v3.items.params.PaginatedSearchParams

object AudioShowsSearchPageParams : (PaginatedSearchParams, Int) -> PaginatedSearchParams by { params, page ->
    params.copy(page = page)
}
