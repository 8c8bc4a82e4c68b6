package com.talnemex.api.util

import com.talnemex.data.meta.Meta

/** A reply carrying a list (one page of it; meta.pagination says which). */
class ListItemsResponse<T>(
    val data: List<T> = emptyList(),
    meta: Meta = Meta()
) : BaseServerResponse(meta) {
    /** How many items the whole list has on the server. */
    val paginationTotalCount: Int
        get() = meta.pagination.total
}
