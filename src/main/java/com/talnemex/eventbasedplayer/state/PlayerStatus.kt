package com.talnemex.eventbasedplayer.state

/**
 * Status of the local player as the player controller keeps it.
 */
sealed class PlayerStatus {
    class Idle(val isError: Boolean = false) : PlayerStatus() {
        override fun equals(other: Any?): Boolean = other is Idle && other.isError == isError
        override fun hashCode(): Int = isError.hashCode()
    }

    data class Playing(val state: PlaybackInfo) : PlayerStatus()

    companion object {
        /** The status of a player screen state: only a running player is Playing. */
        fun of(state: PlayerScreenState): PlayerStatus = when (state) {
            is PlayerScreenState.Playing -> Playing(state.state)
            is PlayerScreenState.Stopped -> Idle(state.isError)
            PlayerScreenState.Loading -> Idle()
        }
    }
}
