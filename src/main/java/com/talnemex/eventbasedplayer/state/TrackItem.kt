package com.talnemex.eventbasedplayer.state

import com.talnemex.libmediaplayercommon.base.player.PlayerTrackInfo

/**
 * Builds the quality choices from the player's tracks.
 */
object TrackItem {
    /**
     * The auto choice comes first; it is selected while no limit is set. A video track is selected
     * when its bitrate is the limit, current when it is the bitrate being played.
     */
    fun fromTrackInfos(tracks: List<PlayerTrackInfo>, bandwidthLimit: Int, currentBitrate: Int): List<Track> {
        val videoTracks = tracks.filter { it.isVideoTrack && !it.isAuto }.sortedBy { it.bitrate }
        if (videoTracks.isEmpty()) return emptyList()
        val auto = Track(
            value = 0,
            title = "Auto",
            isAuto = true,
            isSelected = bandwidthLimit == 0,
            isCurrent = bandwidthLimit == 0
        )
        return listOf(auto) + videoTracks.map {
            Track(
                value = it.bitrate,
                title = if (it.height > 0) "${it.height}p" else "${it.bitrate / 1024} kbps",
                isSelected = bandwidthLimit != 0 && it.bitrate == bandwidthLimit,
                isCurrent = it.bitrate == currentBitrate
            )
        }
    }
}
