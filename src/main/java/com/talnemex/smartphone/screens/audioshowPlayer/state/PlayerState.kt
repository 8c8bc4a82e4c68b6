/*
 * Models the player as either empty or loaded with playback state, metadata and extras.
 */
package com.talnemex.smartphone.screens.audioshowPlayer.state

sealed class PlayerState {
    object Empty : PlayerState()

    class Loaded(
        val playbackState: AudioPlaybackState,
        val metadata: AudioContentMetadata,
        val extras: AudioContentExtras
    ) : PlayerState()
}
