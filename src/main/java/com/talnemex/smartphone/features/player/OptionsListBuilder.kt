/*
 * Builds the player options menu, choosing between a grid of main options and a list for quality,
 * audio language, subtitles or sleep timer based on the current controls mode. The main grid items
 * are built once with their open-selection callbacks, then copied on each build with a subtitle
 * showing the current choice. Each list entry's click passes its track, language or timer to the
 * matching selection callback. The screen's current state is passed in on every call, so the
 * builder itself stores nothing that changes.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.app.TvApplication
import com.talnemex.eventbasedplayer.state.PlayerLanguage
import com.talnemex.eventbasedplayer.state.PlayerState
import com.talnemex.eventbasedplayer.state.Track
import com.talnemex.eventbasedplayer.state.TracksInfo
import com.talnemex.smartphone.DrawableRes
import com.talnemex.smartphone.StringIds
import com.talnemex.smartphone.options.OptionItem
import com.talnemex.smartphone.options.PlaybackOptionsState
import com.talnemex.smartphone.screens.player.helpers.LanguageNameFormatter
import com.talnemex.smartphone.screens.player.timer.TimerInfo
import com.talnemex.smartphone.screens.player.timer.TimerState
import com.talnemex.utils.TimeFormatter
import com.talnemex.v3.items.PlayableContent

/**
 * The show* parameters are used only as click handlers for the fixed grid items below, while the
 * select* callbacks receive the item picked in a list.
 */
class OptionsListBuilder(
    private val availableSleepTimers: List<TimerInfo>,
    private val selectBandwidth: (Track) -> Unit,
    private val selectLanguage: (PlayerLanguage) -> Unit,
    private val selectTimer: (TimerInfo) -> Unit,
    private val lockScreen: () -> Unit,
    private val additionalOptions: () -> List<OptionItem.WithIcon>,
    private val hudAllowed: Boolean,
    showBandwidthSelection: () -> Unit,
    showLanguageSelection: () -> Unit,
    showSubtitleSelection: () -> Unit,
    showHud: () -> Unit,
    showTimerSelection: () -> Unit,
) {
    /**
     * The grid items are created once per builder with localized titles from the application
     * instance, and buildOptionList only copies them, so their click handlers stay fixed.
     */
    private val bandwidthOption = OptionItem.WithIcon(
        title = TvApplication.instance().getString(StringIds.quality),
        icon = DrawableRes.ic_quality,
        onClick = showBandwidthSelection,
    )

    private val languageOption = OptionItem.WithIcon(
        title = TvApplication.instance().getString(StringIds.language),
        icon = DrawableRes.ic_language,
        onClick = showLanguageSelection
    )

    private val subtitleOption = OptionItem.WithIcon(
        title = TvApplication.instance().getString(StringIds.subtitles),
        icon = DrawableRes.ic_subtitles,
        onClick = showSubtitleSelection
    )

    private val lockScreenOption = OptionItem.WithIcon(
        title = TvApplication.instance().getString(StringIds.lock_screen),
        icon = DrawableRes.ic_lock,
        onClick = lockScreen
    )

    private val sleepTimerOption = OptionItem.WithIcon(
        title = TvApplication.instance().getString(StringIds.sleep_timer),
        icon = DrawableRes.ic_sleep_timer,
        onClick = showTimerSelection
    )

    private val overlayOption = OptionItem.WithIcon(
        title = TvApplication.instance().getString(StringIds.overlay_all_windows),
        icon = DrawableRes.ic_overlay,
        onClick = showHud
    )

    /**
     * Each audio language becomes a checkable row whose checked state mirrors the language's own
     * isSelected flag.
     */
    private fun buildAudioLanguageState(tracks: TracksInfo) = PlaybackOptionsState.SelectableState(
        options = tracks.audioLanguages.map {
            OptionItem.WithCheckedButton(
                title = LanguageNameFormatter.getDisplayName(it),
                onClick = { selectLanguage(it) },
                isSelected = it.isSelected
            )
        }
    )

    private fun buildQualityState(tracks: TracksInfo): PlaybackOptionsState.QualityOptionsList {
        // Only the first track flagged isAuto is treated as the auto option.
        val autoTrack = tracks.bandwidths.firstOrNull { it.isAuto }
        // The auto track is offered separately, not among the fixed qualities
        val qualityTracks = tracks.bandwidths.filter { it !== autoTrack }.map {
                OptionItem.WithCheckedButton(
                    title = it.title,
                    onClick = { selectBandwidth(it) },
                    isSelected = it.isSelected
                )
            }.reversed()

        // activeOption is null when no bandwidth is current or when no quality's createId() equals
        // that track's title.
        val selectedTrack = tracks.bandwidths.firstOrNull { it.isCurrent }
        return PlaybackOptionsState.QualityOptionsList(
            qualities = qualityTracks,
            activeOption = qualityTracks.firstOrNull { it.createId() == selectedTrack?.title },
            autoOption = autoTrack?.let {
                OptionItem.WithCheckedButton(
                    title = it.title,
                    onClick = { selectBandwidth(it) },
                    isSelected = it.isSelected
                )
            }
        )
    }

    /**
     * Subtitle tracks are chosen through the same selectLanguage callback as audio languages.
     */
    private fun buildSubtitlesLanguageState(tracks: TracksInfo) =
        PlaybackOptionsState.SelectableState(
            options = tracks.subtitles.map {
                OptionItem.WithCheckedButton(
                    title = LanguageNameFormatter.getDisplayName(it),
                    onClick = { selectLanguage(it) },
                    isSelected = it.isSelected
                )
            }
        )

    /**
     * While a timer runs, only the timer equal to the active one is checked. Otherwise every timer
     * whose isDisabled() is true is shown as checked.
     */
    private fun buildTimerState(timerStatus: TimerState) = PlaybackOptionsState.SelectableState(
        options = availableSleepTimers.map { timer ->
            OptionItem.WithCheckedButton(
                title = timer.name,
                onClick = { selectTimer(timer) },
                isSelected = if (timerStatus is TimerState.Running)
                    timerStatus.activeTimer == timer
                else
                    timer.isDisabled()
            )
        }
    )

    /**
     * additionalOptions is called on every build and always appended, so a null state still yields
     * a grid holding just those extra items.
     */
    private fun buildMainOptions(
        state: PlayerState?,
        isBlocked: Boolean,
        timerStatus: TimerState,
        content: PlayableContent?
    ) = PlaybackOptionsState.GridState(
        options = buildOptionList(state, isBlocked, timerStatus, content) + additionalOptions()
    )

    private fun buildOptionList(
        state: PlayerState?,
        isBlocked: Boolean,
        timerStatus: TimerState,
        content: PlayableContent?
    ): List<OptionItem.WithIcon> {
        // Without a state or track info there is nothing to describe, so no built-in options
        // appear.
        if (state == null) return emptyList()
        val tracks = state.tracksInfo ?: return emptyList()

        // The grid order is fixed: quality, language, lock screen, subtitles, overlay, sleep
        // timer. Quality, language and subtitles appear only when more than one choice exists, and
        // each shows its current choice as a subtitle.
        return listOf(
            bandwidthOption.takeIf { tracks.bandwidths.size > 1 }?.copy(
                subtitle = tracks.bandwidths.firstOrNull { it.isCurrent }?.title
            ),
            languageOption.takeIf { tracks.audioLanguages.size > 1 }?.copy(
                subtitle = tracks.audioLanguages.firstOrNull { it.isSelected }
                    ?.let { LanguageNameFormatter.getDisplayName(it) }
            ),
            lockScreenOption,
            subtitleOption.takeIf { tracks.subtitles.size > 1 }?.copy(
                subtitle = tracks.subtitles.firstOrNull { it.isSelected }
                    ?.let { LanguageNameFormatter.getDisplayName(it) }
            ),
            overlayOption.takeIf {
                // The overlay entry needs the HUD to be permitted, content to be loaded and the
                // player not blocked.
                hudAllowed && content != null && !isBlocked
            },
            sleepTimerOption.let {
                // A running timer shows whole remaining seconds, because the division truncates.
                // For example, 90500 ms gives 90 s before formatting.
                when (timerStatus) {
                    is TimerState.Running -> it.copy(
                        subtitle = TimeFormatter.formatDuration((timerStatus.getRemainingMillis() / 1000).toInt())
                    )

                    else -> it
                }
            }
        ).filterNotNull()
    }

    /**
     * A null state always leads to the main grid.
     */
    fun createControlsState(
        state: PlayerState?,
        timerStatus: TimerState,
        controlsMode: ControlsMode,
        content: PlayableContent?,
        isBlocked: Boolean,
    ): PlaybackOptionsState =
        state?.let {
            // Modes without a list of their own give null, which falls through to the main grid.
            when (controlsMode) {
                ControlsMode.BANDWIDTH_SELECTION -> buildQualityState(state.tracksInfo)
                ControlsMode.AUDIO_LANGUAGE_SELECTION -> buildAudioLanguageState(state.tracksInfo)
                ControlsMode.SUBTITLE_LANGUAGE_SELECTION -> buildSubtitlesLanguageState(state.tracksInfo)
                ControlsMode.SLEEP_TIMER_SELECTION -> buildTimerState(timerStatus)
                else -> null
            }
        } ?: buildMainOptions(
            state = state,
            isBlocked = isBlocked,
            content = content,
            timerStatus = timerStatus
        )
}
