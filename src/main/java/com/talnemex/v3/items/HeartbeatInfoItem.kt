/*
 * Converts a heartbeat DTO into a URL plus an interval in milliseconds, and gives the result value
 * equality over both fields.
 */
package com.talnemex.v3.items

import com.talnemex.v3.dto.HeartbeatDto
import java.util.concurrent.TimeUnit

class HeartbeatInfoItem(val url: String, val intervalMs: Long) {
    companion object {
        /**
         * Returns null when the DTO or its url is null; otherwise seconds become milliseconds,
         * e.g. intervalSec 30 gives intervalMs 30000.
         */
        fun create(dto: HeartbeatDto?): HeartbeatInfoItem? {
            return dto?.url?.let {
                HeartbeatInfoItem(it, TimeUnit.SECONDS.toMillis(dto.intervalSec))
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HeartbeatInfoItem) return false

        if (url != other.url) return false
        if (intervalMs != other.intervalMs) return false

        return true
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + intervalMs.hashCode()
        return result
    }

    override fun toString(): String {
        return "HeartbeatInfoItem(url=$url, intervalMs=$intervalMs)"
    }
}
