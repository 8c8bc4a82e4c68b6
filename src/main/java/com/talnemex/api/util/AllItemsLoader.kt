/*
 * Fetches every page of a list and merges them into one ListItemsResponse on the io scheduler.
 * Subclasses supply createLoad, and getAll calls it with a growing offset, blocking on each page
 * in turn.
 */
package com.talnemex.api.util

import com.talnemex.data.meta.Meta
import rx.Single
import rx.schedulers.Schedulers
import java.util.ArrayList

abstract class AllItemsLoader<T> {

    fun getAll(limit: Int): Single<ListItemsResponse<T>> {
        return Single.fromCallable {
            val allData = ArrayList<T>()
            var lastMeta: Meta
            var offset = 0
            do {
                val response = createLoad(offset, limit).toBlocking().value()
                lastMeta = response.meta
                allData += response.data
                // The next offset is where this page started plus its count, so offset 0 with
                // count 20 gives 20. The loop stops once that reaches total.
                offset = lastMeta.pagination.offset + lastMeta.pagination.count
            } while (offset < lastMeta.pagination.total)
            ListItemsResponse(allData, lastMeta)
        }.subscribeOn(Schedulers.io())
    }

    abstract fun createLoad(offset: Int, limit: Int): Single<ListItemsResponse<T>>
}
