package com.talnemex.v3.items.params

import java.io.Serializable

/**
 * A page of the items of a collection (by id or slug), with the collection's filter values.
 * offset is where the requested page starts (requests and paging use it); page is the page number
 * the *PageParams mappers in api set.
 */
data class CollectionItemsParams(
    val slug: String,
    val filtering: Map<String, String>,
    val collectionType: CollectionType,
    val limit: Int = PaginationParams.DEFAULT_LIMIT,
    val offset: Int = 0,
    val page: Int = 0
) : Serializable {
    val collectionId: String
        get() = slug

    val type: CollectionType
        get() = collectionType

    val filtersParams: Map<String, String>
        get() = filtering
}
