/*
 * Chooses which player control overlay is shown and hides some overlays automatically after a
 * delay. The show methods, lockScreen and hideImmediately set the mode and publish it through a
 * conflated channel. setControlsVisible publishes a separate flag. blockAndObserveMode combines
 * the mode, that flag and whether playback is playing. It calls onNext for each mode emission and
 * suspends until its caller is cancelled.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.eventbasedplayer.state.PlaybackStatus
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class ControlsModeController {
    companion object {
        /**
         * The countdown before an automatic hide, restarted whenever any combined input changes.
         */
        private const val HIDE_DELAY_MILLIS = 5000L
    }

    /**
     * Kept beside the channel so that a playback status change can re-offer the current mode.
     */
    private var mode: ControlsMode = ControlsMode.HIDDEN
    private val modeChannel = ConflatedBroadcastChannel(mode)
    private val visibilityChannel = ConflatedBroadcastChannel<Boolean>(false)

    suspend fun blockAndObserveMode(
        onPlaybackStatusChanged: Flow<PlaybackStatus>,
        onNext: (ControlsMode) -> Unit
    ) {
        coroutineScope {
            // Only changes in the playing state get past distinctUntilChanged. Each one re-offers
            // the unchanged mode, so onNext runs again for it.
            val isPlayingFlow =
                onPlaybackStatusChanged.map { it == PlaybackStatus.PLAYING }.distinctUntilChanged().onEach { setMode(mode) }
            launch {
                combine(
                    visibilityChannel.asFlow(),
                    modeChannel.asFlow().onEach { onNext(it) },
                    isPlayingFlow,
                    ::Triple
                ).collectLatest { (visible, mode, isPlaying) -> hideControlsIfNeed(visible, mode, isPlaying) }
            }
        }
    }

    private suspend fun hideControlsIfNeed(visible: Boolean, mode: ControlsMode, isPlaying: Boolean) {
        // Automatic hiding happens only while the visibility flag is false.
        if (!visible) {
            when (mode) {
                // Playback controls stay up while paused. TUTORIAL, SCREEN_LOCKED and the
                // selection modes never auto-hide here.
                ControlsMode.PLAYBACK -> if (isPlaying) hide()
                ControlsMode.VOLUME, ControlsMode.BRIGHTNESS -> hide()
                else -> {}
            }
        }
    }

    private suspend fun hide() {
        delay(HIDE_DELAY_MILLIS)
        setMode(ControlsMode.HIDDEN)
    }

    private fun setMode(mode: ControlsMode) {
        this.mode = mode
        modeChannel.offer(mode)
    }

    fun showPlayback() = setMode(ControlsMode.PLAYBACK)
    fun showVolume() = setMode(ControlsMode.VOLUME)
    fun showTutorial() = setMode(ControlsMode.TUTORIAL)
    fun showSleepTimerSelection() = setMode(ControlsMode.SLEEP_TIMER_SELECTION)
    fun showSubtitleLanguageSelection() = setMode(ControlsMode.SUBTITLE_LANGUAGE_SELECTION)
    fun showOptions() = setMode(ControlsMode.OPTIONS)
    fun showAudioLanguageSelection() = setMode(ControlsMode.AUDIO_LANGUAGE_SELECTION)
    fun showBrightness() = setMode(ControlsMode.BRIGHTNESS)
    fun showBandwidthSelection() = setMode(ControlsMode.BANDWIDTH_SELECTION)
    fun lockScreen() = setMode(ControlsMode.SCREEN_LOCKED)
    fun hideImmediately() = setMode(ControlsMode.HIDDEN)
    fun showRelated() = setMode(ControlsMode.RELATED)
    fun setControlsVisible(visible: Boolean) { visibilityChannel.offer(visible) }
}
