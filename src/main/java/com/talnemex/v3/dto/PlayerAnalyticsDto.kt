package com.talnemex.v3.dto

import java.io.Serializable

/** Where and how often the player reports playback analytics. */
data class PlayerAnalyticsDto(
    val url: String = "",
    val intervalSec: Long = 0,
    val params: ParamsDto? = null
) : Serializable {

    /** Values the player sends with each report. */
    data class ParamsDto(
        val userType: String? = null,
        val userId: String? = null,
        val applicationId: String? = null,
        val watchSessionId: String? = null,
        val resourceType: String? = null,
        val resourceUid: String? = null
    ) : Serializable
}
