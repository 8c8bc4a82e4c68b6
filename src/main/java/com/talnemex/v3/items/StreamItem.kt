/*
 * Turns a server stream DTO into player-ready settings. It fills empty defaults, converts the
 * offset to milliseconds and derives the DRM flags from the DRM type.
 */
package com.talnemex.v3.items

import com.talnemex.libmediaplayercommon.base.player.MediaPlayerProxy
import com.talnemex.v3.dto.AdsParamsItem
import com.talnemex.v3.dto.StreamDto
import java.util.concurrent.TimeUnit

data class StreamItem(
    val url: String,
    val protocol: String,
    val lastVideoOffsetMs: Int,
    val licenseServer: String?,
    val drmType: String?,
    val ads: AdsParamsItem?,
    val heartbeat: HeartbeatInfoItem?,
    val multipleHeartbeats: List<HeartbeatConfig>?,
    val analytics: PlayerAnalyticsInfoItem?,
    val streamPlayer: StreamPlayerItem?,
    val subtitles: String? = null
) {
    /**
     * True only for a non-blank DRM type other than one excluded type string, so a null or blank
     * type counts as unprotected.
     */
    val drmProtected = !drmType.isNullOrBlank() && drmType != "spbtvcas"
    /**
     * Both derived values are computed in the constructor from drmType, so copy() recalculates
     * them. Because they are declared in the body, they are left out of equals.
     */
    val drmSchemeId = drmSchemeFor(drmType)

    companion object {
        // Maps the DRM type reported by the server to the player's DRM scheme constant.
        fun drmSchemeFor(drmType: String?): Int = when (drmType) {
            "widevine" -> MediaPlayerProxy.drmWidevine
            "verimatrix" -> MediaPlayerProxy.drmVmx
            "clearkey" -> MediaPlayerProxy.drmClearkey
            else -> MediaPlayerProxy.drmNone
        }

        fun fromDto(dto: StreamDto) = StreamItem(
            url = dto.url ?: "",
            protocol = dto.protocol ?: "",
            lastVideoOffsetMs = TimeUnit.SECONDS.toMillis(dto.latestVideoOffsetSec.toLong()).toInt(),
            licenseServer = dto.drm?.licenseServer?.takeIf { it.isNotBlank() },
            drmType = dto.drm?.type,
            ads = AdsParamsItem.from(dto.ads),
            heartbeat = HeartbeatInfoItem.create(dto.heartbeat),
            multipleHeartbeats = dto.multipleHeartbeats?.mapNotNull { HeartbeatConfig.fromDto(it) },
            analytics = PlayerAnalyticsInfoItem.fromDto(dto.analytics),
            streamPlayer = StreamPlayerItem.fromDto(dto.player),
            subtitles = dto.subtitles
        )
    }
}
