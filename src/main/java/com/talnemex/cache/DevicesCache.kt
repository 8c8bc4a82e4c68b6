/*
 * Caches the signed-in user's linked devices and clears that cache whenever AuthStatus reports a
 * user change.
 */
package com.talnemex.cache

import com.talnemex.api.AccessTokenStore
import com.talnemex.api.ApiUser
import com.talnemex.data.UserDeviceData
import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.utils.RxSingleCache
import com.talnemex.v3.entities.utils.AuthStatus
import rx.Single

object DevicesCache {
    /**
     * No expiry or error reset is passed, so RxSingleCache's defaults apply.
     */
    private val devicesCache = RxSingleCache(create = ::requestLinkedDevices)

    init {
        // Subscribes once, when the object is first accessed, and never unsubscribes.
        AuthStatus.observeUserChanges().subscribeBy {
            reset()
        }
    }

    private fun requestLinkedDevices(): Single<List<UserDeviceData>> {
        // Without an access token this gives an empty list instead of calling the API, and that
        // empty list stays cached until reset.
        return if (AccessTokenStore.hasAccessToken()) {
            ApiUser().getLinkedDevices().map { it.data }
        } else {
            Single.just(emptyList())
        }
    }

    fun getDevices() = devicesCache.get()

    fun reset() = devicesCache.resetCache()
}
