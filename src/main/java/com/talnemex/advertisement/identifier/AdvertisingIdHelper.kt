package com.talnemex.advertisement.identifier

import android.content.Context

/**
 * The device's advertising id. No advertising-id provider is bundled, so none is known.
 */
object AdvertisingIdHelper {
    /** The advertising id and whether the user limits ad tracking. */
    data class AdvertisingInfo(val advertisingId: String?, val isLimitAdTrackingEnabled: Boolean)

    @JvmStatic
    fun getAdvertisingInfo(context: Context): AdvertisingInfo? = null
}
