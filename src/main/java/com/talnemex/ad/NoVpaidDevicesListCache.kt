/*
 * Caches the no-VPAID device list for sixty minutes, loading it through Api and converting the DTO
 * to NoVpaidDevicesList.
 */
package com.talnemex.ad

import com.talnemex.api.Api
import com.talnemex.utils.RxSingleCache
import com.talnemex.v3.dto.NoVpaidDevicesListDto
import com.talnemex.ad.NoVpaidDevicesList
import java.util.concurrent.TimeUnit

object NoVpaidDevicesListCache {
    private val cache = RxSingleCache(lifetimeMs = TimeUnit.MINUTES.toMillis(60L)) {
        Api().getNoVpaidDevicesList()
                .onErrorReturn { emptyDevicesList() }
                .map { NoVpaidDevicesList.fromDto(it) }
    }

    private fun emptyDevicesList() = NoVpaidDevicesListDto(emptyList(), emptyList(), emptyList())

    fun observeDevicesList() = cache.get()
}
