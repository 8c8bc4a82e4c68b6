/*
 * Pairs the playable item, null when there is none, with the player controller's state.
 */
package com.talnemex.smartphone.screens.player.state

import com.talnemex.v3.items.PlayableContent

class ContentPlayerState(
    val content: PlayableContent?,
    val controllerState: PlayerControllerState,
)
