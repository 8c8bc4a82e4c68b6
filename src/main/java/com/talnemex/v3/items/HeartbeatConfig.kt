/*
 * Converts a MultipleHeartbeatDto into a heartbeat setup: a name, an interval in milliseconds and
 * up to six optional URLs, one per event from start through stop. Factory.fromDto is the way in,
 * and the getters ending in 2 return the same values as the matching properties.
 */
package com.talnemex.v3.items

import com.talnemex.v3.dto.MultipleHeartbeatDto
import java.util.concurrent.TimeUnit

class HeartbeatConfig(
    val name: String?,
    val intervalMillis: Long,
    val onStartUrl: String?,
    val onHeartbeatUrl: String?,
    val onPauseUrl: String?,
    val onResumeUrl: String?,
    val onRewindUrl: String?,
    val onStopUrl: String?
) {
    fun getOnStartUrl2() = onStartUrl

    fun getOnHeartbeatUrl2() = onHeartbeatUrl

    fun getOnPauseUrl2() = onPauseUrl

    fun getOnResumeUrl2() = onResumeUrl

    fun getOnRewindUrl2() = onRewindUrl

    fun getOnStopUrl2() = onStopUrl

    companion object Factory {
        /**
         * The interval is given in seconds and converted to milliseconds, so intervalSec 30
         * becomes intervalMillis 30000. Blank or null URLs both become null, so callers only have
         * to check for null.
         */
        fun fromDto(dto: MultipleHeartbeatDto) = HeartbeatConfig(
            name = dto.name,
            intervalMillis = TimeUnit.SECONDS.toMillis(dto.intervalSec),
            onStartUrl = dto.actions.onStartUrl?.takeIf { it.isNotBlank() },
            onHeartbeatUrl = dto.actions.onHeartbeatUrl?.takeIf { it.isNotBlank() },
            onPauseUrl = dto.actions.onPauseUrl?.takeIf { it.isNotBlank() },
            onResumeUrl = dto.actions.onResumeUrl?.takeIf { it.isNotBlank() },
            onRewindUrl = dto.actions.onRewindUrl?.takeIf { it.isNotBlank() },
            onStopUrl = dto.actions.onStopUrl?.takeIf { it.isNotBlank() }
        )
    }
}
