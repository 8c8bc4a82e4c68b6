package com.talnemex.api.util

import com.talnemex.data.meta.Meta

/** A reply carrying one item. */
class OneItemResponse<T>(
    val data: T,
    meta: Meta = Meta()
) : BaseServerResponse(meta) {

    /** For Gson: data is filled in from the JSON afterwards. */
    @Suppress("UNCHECKED_CAST")
    constructor() : this(null as T)

    /** True when the reply carries no item. */
    fun invalidData(): Boolean = data == null
}
