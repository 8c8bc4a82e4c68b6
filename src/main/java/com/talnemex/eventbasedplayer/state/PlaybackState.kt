package com.talnemex.eventbasedplayer.state

/**
 * Position of the playback in the stream, by kind of stream (times as the player reports them).
 */
sealed class PlaybackState {
    /** No stream is loaded. */
    object Empty : PlaybackState()

    /** The player is idle. */
    object Idle : PlaybackState()

    /** A live stream with no position; buffered is what is buffered ahead. */
    data class Live(val buffered: Int) : PlaybackState()

    /** A stream with a known duration. */
    data class Vod(val position: Int, val duration: Int, val buffered: Int) : PlaybackState()

    /** A live stream watched with a time shift: offset back from live within length. */
    data class Timeshift(val offset: Int, val length: Int, val buffered: Int) : PlaybackState()

    /** Position in a stream of known duration, as the timeshift list reads it (shaped as Vod). */
    data class Progress(val position: Int, val duration: Int, val buffered: Int) : PlaybackState()

    /** A remote stream whose duration is unknown. */
    data class Unknown(val position: Int) : PlaybackState()

    data class Playing(val progress: Int, val duration: Int) : PlaybackState()

    data class Paused(val progress: Int, val duration: Int) : PlaybackState()
}
