/*
 * Computes expiry timestamps for stored content and turns an expiry date into time-left text, or
 * into the expired string when no date is known.
 */
package com.talnemex.utils

import android.content.res.Resources
import com.talnemex.smartphone.StringIds
import java.util.Date
import java.util.concurrent.TimeUnit

internal object ExpiryHelper {
    /**
     * Read once, when this object is first initialised.
     */
    private val defaultDays = ConfigLoader.config2.defaultContentStorageTime

    /**
     * Example: days = 3 gives now plus 259,200,000 ms, and null days uses defaultDays.
     */
    fun getExpiryMillis(days: Int?): Long = System.currentTimeMillis() + TimeUnit.DAYS.toMillis((days ?: defaultDays).toLong())

    fun formatExpiry(resources: Resources, expiry: Date?, compact: Boolean): String =
        expiry
            ?.let { TimeLeftFormatter.formatTimeLeftUntil(resources, it.time, compact) }
            ?: resources.getString(StringIds.expired)
}
