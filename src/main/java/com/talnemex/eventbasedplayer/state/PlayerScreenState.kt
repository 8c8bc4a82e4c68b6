package com.talnemex.eventbasedplayer.state

/**
 * What the player screen shows: loading, a running player, or a stopped one (after an error or not).
 */
sealed class PlayerScreenState {
    object Loading : PlayerScreenState()

    data class Playing(val state: PlayerState) : PlayerScreenState()

    data class Stopped(val isError: Boolean = false) : PlayerScreenState()
}
