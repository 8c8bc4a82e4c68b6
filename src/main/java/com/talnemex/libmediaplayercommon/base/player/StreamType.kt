package com.talnemex.libmediaplayercommon.base.player

/**
 * Stream protocols known to the player.
 */
object StreamType {
    const val STREAM_TYPE_RTSP = "rtsp"
    const val STREAM_TYPE_HLS = "hls"
}
