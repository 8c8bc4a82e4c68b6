package com.talnemex.libmediaplayercommon.base.player

/**
 * One track of the current stream as the player reports it (video quality, audio language or
 * subtitles).
 */
class PlayerTrackInfo(
    val trackType: Int,
    val index: Int,
    val name: String? = null,
    val language: String? = null,
    val bitrate: Int = 0,
    val width: Int = 0,
    val height: Int = 0,
    /** Size of the track's content in megabytes, when the source knows it. */
    val size: Int = 0,
    /** True for the track that is being played. */
    val isPlayback: Boolean = false,
    /** True for the automatic (adaptive) choice among the video tracks. */
    val isAuto: Boolean = false
) {
    val isVideoTrack: Boolean get() = trackType == TYPE_VIDEO
    val isAudioTrack: Boolean get() = trackType == TYPE_AUDIO
    val isTimedTextTrack: Boolean get() = trackType == TYPE_TIMEDTEXT || trackType == TYPE_SUBTITLE

    companion object {
        // the values of android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_*
        const val TYPE_UNKNOWN = 0
        const val TYPE_VIDEO = 1
        const val TYPE_AUDIO = 2
        const val TYPE_TIMEDTEXT = 3
        const val TYPE_SUBTITLE = 4
    }
}
