package com.talnemex.eventbasedplayer.state

/**
 * Status of the player as the controllers publish it.
 */
enum class PlaybackStatus {
    IDLE,
    LOADING,
    PLAYING,
    PAUSED,
    ERROR;

    /** Nothing plays: the player is stopped or failed. */
    val isIdle: Boolean get() = this == IDLE || this == ERROR
}
