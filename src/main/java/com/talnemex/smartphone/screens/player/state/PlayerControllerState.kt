/*
 * Models the player controller as one of six phases: initial, loading, idle, local playback,
 * advertising, or Chromecast playback. Every phase exposes surface callbacks and a controls state.
 * Playback and Advertising require non-null callbacks, while Initial and ChromecastPlayback always
 * report null.
 */
package com.talnemex.smartphone.screens.player.state

import com.talnemex.ad.AdPlayerState
import com.talnemex.coroutineplayer.core.SurfaceCallback
import com.talnemex.eventbasedplayer.state.PlayerState
import com.talnemex.smartphone.features.chromecast.PlayerState.Active.Playback as ChromecastPlaybackState
import com.talnemex.smartphone.options.PlaybackOptionsState

sealed class PlayerControllerState {
    /**
     * Idle holds this as nullable, so an idle state may carry no blocking type.
     */
    enum class BlockingType { TooManyStreams, PlaybackError, Offline }
    abstract val surfaceCallbacks: SurfaceCallback?
    abstract val controlsState: ControlsState

    object Initial : PlayerControllerState() {
        override val surfaceCallbacks: SurfaceCallback? = null
        /**
         * Starts with expanded controls, related content collapsed, and an empty options grid.
         */
        override val controlsState = ControlsState.VisibleControls.OptionsControls.ExpandedControls(false, PlaybackOptionsState.GridState(emptyList()))
    }

    data class Loading(
        override val surfaceCallbacks: SurfaceCallback?,
        override val controlsState: ControlsState
    ) : PlayerControllerState()

    data class Idle(
        override val surfaceCallbacks: SurfaceCallback?,
        override val controlsState: ControlsState,
        val blockingType: BlockingType?
    ) : PlayerControllerState()

    /**
     * Among the six phases, only this one records the isSecure and isIviPlayer flags.
     */
    data class Playback(
        override val surfaceCallbacks: SurfaceCallback,
        override val controlsState: ControlsState,
        val playback: PlayerState,
        val isSecure: Boolean,
        val isIviPlayer: Boolean
    ) : PlayerControllerState()

    data class Advertising(
        val adState: AdPlayerState.Playing,
        override val surfaceCallbacks: SurfaceCallback,
        override val controlsState: ControlsState
    ) : PlayerControllerState()

    data class ChromecastPlayback(
        override val controlsState: ControlsState,
        val playback: ChromecastPlaybackState
    ) : PlayerControllerState() {
        /**
         * Fixed to null, so Chromecast playback never carries surface callbacks.
         */
        override val surfaceCallbacks: SurfaceCallback? = null
    }
}
