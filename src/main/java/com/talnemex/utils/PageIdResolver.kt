package com.talnemex.utils

import android.os.Bundle
import com.talnemex.v3.items.PageItem

object PageIdResolver {
    /** The object itself, for callers that reach it as `instance`. */
    @JvmField
    val instance = this

    fun resolvePageId(page: String, bundle: Bundle?): String {
        // A PageItem under "item" supplies the id. Otherwise, including a null bundle, the given
        // page is returned.
        return (bundle?.getSerializable("item") as? PageItem)?.id
            ?: page
    }
}
