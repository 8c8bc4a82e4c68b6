/*
 * Adapts a paging lambda into an AllItemsLoader, so callers need no subclass.
 */
package com.talnemex.api.util

import rx.Single

class AllItemsLoaderImpl<T>(
        private val createLoad: (offset: Int, limit: Int) -> Single<ListItemsResponse<T>>
) : AllItemsLoader<T>() {

    override fun createLoad(offset: Int, limit: Int): Single<ListItemsResponse<T>> = createLoad.invoke(offset, limit)
}
