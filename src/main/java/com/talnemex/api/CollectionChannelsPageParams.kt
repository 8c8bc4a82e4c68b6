/*
 * Copies the collection item params for channels, setting only the page number.
 */
package com.talnemex.api

import com.talnemex.v3.items.params.CollectionItemsParams

object CollectionChannelsPageParams: (CollectionItemsParams, Int) -> CollectionItemsParams by { params, page ->
    params.copy(page = page)
}
