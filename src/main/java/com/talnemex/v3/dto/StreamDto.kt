package com.talnemex.v3.dto

import java.io.Serializable

/** The playback URL of a resource and what goes with it: DRM, ads, heartbeats, analytics, player. */
data class StreamDto(
    val url: String? = null,
    val protocol: String? = null,
    val latestVideoOffsetSec: Int = 0,
    val drm: DrmDto? = null,
    val ads: AdsDto? = null,
    val heartbeat: HeartbeatDto? = null,
    val multipleHeartbeats: List<MultipleHeartbeatDto>? = null,
    val analytics: PlayerAnalyticsDto? = null,
    val player: StreamPlayerDto? = null,
    val subtitles: String? = null
) : Serializable {

    /** The DRM of the stream and its licence server. */
    data class DrmDto(
        val type: String? = null,
        val licenseServer: String? = null
    ) : Serializable

    /** Ad settings of the stream; mid-roll offsets are playback positions in seconds. */
    data class AdsDto(
        val urlTemplate: String? = null,
        val preRollCount: Int? = null,
        val midRollOffsetsSec: List<Int>? = null
    ) : Serializable
}
