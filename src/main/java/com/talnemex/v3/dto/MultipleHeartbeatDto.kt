package com.talnemex.v3.dto

import java.io.Serializable

/** A named heartbeat with a URL per player action. */
data class MultipleHeartbeatDto(
    val name: String? = null,
    val intervalSec: Long = 0,
    val actions: ActionsDto = ActionsDto()
) : Serializable {

    /** The URL to call on each player action; blank or null means none. */
    data class ActionsDto(
        val onStartUrl: String? = null,
        val onHeartbeatUrl: String? = null,
        val onPauseUrl: String? = null,
        val onResumeUrl: String? = null,
        val onRewindUrl: String? = null,
        val onStopUrl: String? = null
    ) : Serializable
}
