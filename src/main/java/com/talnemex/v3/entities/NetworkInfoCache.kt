/*
 * Caches network info from the API for an hour and allows a forced reload.
 */
package com.talnemex.v3.entities

import com.talnemex.api.Api
import com.talnemex.utils.RxSingleCache
import com.talnemex.v3.dto.NetworkInfoDto
import java.util.concurrent.TimeUnit
import rx.Single

object NetworkInfoCache {

    private val cache = RxSingleCache(getter = { Api().networkInfo() }, invalidateInterval = TimeUnit.HOURS.toMillis(1))

    fun get(): Single<NetworkInfoDto> = cache.get()

    fun refresh(): Single<NetworkInfoDto> {
        // Resetting first makes get issue a new request instead of returning the cached value.
        cache.resetCache()
        return cache.get()
    }
}
