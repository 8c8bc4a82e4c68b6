/*
 * Models what the player controls show. They are either hidden, with a lock flag and optional
 * volume or brightness readouts, or visible. Visible controls are disabled, options-only, or
 * expanded, and the last two carry playback options.
 */
package com.talnemex.smartphone.screens.player.state

import com.talnemex.smartphone.options.PlaybackOptionsState

sealed class ControlsState {
    /**
     * Both Float fields are nullable, so each readout can be absent independently of the other.
     */
    data class Hidden(
        val isLocked: Boolean,
        val showVolumeValue: Float?,
        val showBrightnessValue: Float?
    ) : ControlsState()

    sealed class VisibleControls : ControlsState() {
        object DisabledControls : VisibleControls()

        sealed class OptionsControls : VisibleControls() {
            abstract val optionsState: PlaybackOptionsState

            data class OptionsOnlyControls(
                override val optionsState: PlaybackOptionsState
            ) : OptionsControls()

            /**
             * Only the expanded variant records whether related content is expanded.
             */
            data class ExpandedControls(
                val isRelatedExpanded: Boolean,
                override val optionsState: PlaybackOptionsState,
            ) : OptionsControls()
        }
    }
}
