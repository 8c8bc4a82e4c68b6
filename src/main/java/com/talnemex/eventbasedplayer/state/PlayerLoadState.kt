package com.talnemex.eventbasedplayer.state

/**
 * Whether content is waiting to be loaded into the player.
 */
sealed class PlayerLoadState {
    object Idle : PlayerLoadState()

    /** Content is waiting for the player to load it. */
    object Pending : PlayerLoadState()

    object Loaded : PlayerLoadState()
}
