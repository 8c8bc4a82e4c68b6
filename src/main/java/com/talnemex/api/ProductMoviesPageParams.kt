/*
 * Copies the product item params for movies, setting only the page number.
 */
package com.talnemex.api

import com.talnemex.v3.items.params.ProductItemsParams

object ProductMoviesPageParams: (ProductItemsParams, Int) -> ProductItemsParams by { params, page ->
    params.copy(page = page)
}
