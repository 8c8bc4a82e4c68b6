package com.talnemex.eventbasedplayer.state

import com.talnemex.libmediaplayercommon.base.player.PlayerQOS

/**
 * Everything a screen shows of a playing (or paused) player.
 */
data class PlayerState(
    val videoSize: VideoSize,
    val scaleType: PlayerScaleType,
    val tracksInfo: TracksInfo,
    val isReady: Boolean,
    val progress: PlaybackState?,
    val isPaused: Boolean,
    /** The next scale type to offer, null when the video already fits the surface. */
    val surfaceScale: PlayerScaleType?,
    val isBuffering: Boolean,
    val trackName: String?,
    val qos: PlayerQOS,
    /** The subtitle text shown now, null when none. */
    val timedText: String? = null
) {
    val status: PlaybackStatus get() = if (isPaused) PlaybackStatus.PAUSED else PlaybackStatus.PLAYING

    val playbackState: PlaybackState? get() = progress

    val tracks: TracksInfo get() = tracksInfo

    val isPlayRequested: Boolean get() = !isPaused
}

/** The player controller's name for the state of a running player. */
typealias PlaybackInfo = PlayerState
