/*
 * Copies the movie search params, changing only the page to the given number.
 */
package com.talnemex.api

import com.talnemex.v3.items.params.PaginatedSearchParams

object MoviesSearchPageParams : (PaginatedSearchParams, Int) -> PaginatedSearchParams by { params, page ->
    params.copy(page = page)
}
