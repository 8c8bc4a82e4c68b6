/*
 * Drives the player's on-screen controls from a player controller state and turns taps, drags and
 * press-and-hold gestures into the callbacks passed to the constructor. The view listeners are
 * wired once, as the fields initialise. bindState stores the latest state and event list, then
 * hands off to exactly one of showPositionState, showTimeshiftState, showLiveState or
 * resetControls. Those same fields are read later by the click handlers. The isSeeking flag is
 * shared by the seek bar listener, the delayed release runnable and the show methods, so a bar the
 * user is dragging is not overwritten.
 */
package com.talnemex.smartphone.screens.player.holders

import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.eventbasedplayer.state.RewindDirection
import com.talnemex.kotlin.extensions.view.setInvisible
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.DimenRes
import com.talnemex.smartphone.DrawableRes
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.screens.player.state.ControlsState
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.utils.TimeFormatter
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.widgets.TimelineProgressBar
import com.talnemex.widgets.TimeshiftSeekBar
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Each constructor callback is called only from a view listener. hideFullscreen is read once, when
 * the fullscreen icon is set up.
 */
class PlayerControlsHolder(
    rootView: View,
    togglePlayPause: () -> Unit,
    onRewindPressed: (RewindDirection) -> Unit,
    onRewindReleased: () -> Unit,
    onSeekPressedOnPositionMs: (Int) -> Unit,
    onSeekReleased: () -> Unit,
    stop: () -> Unit,
    seekToNearEvent: (List<ProgramEventItem>, RewindDirection) -> Unit,
    seekToLive: () -> Unit,
    hideFullscreen: Boolean,
    toggleFullscreen: () -> Unit
) {
    /**
     * Holds the last state given to bindState. It stays null until the first bind, so before that
     * the live indicator does nothing and playPauseStop takes its togglePlayPause branch.
     */
    private var playerState: PlayerControllerState? = null
    /**
     * Holds the events from the last bindState, which the next and previous buttons pass on
     * unchanged.
     */
    private var timeshiftEvents: List<ProgramEventItem> = emptyList()
    /**
     * Set when a drag starts or the user moves the thumb, and cleared only by seekReleaseRunnable.
     * While it is true, the show methods and resetControls leave the seek bar's values alone.
     */
    private var isSeeking = false
    private val currentTime = rootView.findViewById<TextView>(ResourceIds.currentTime)
    private val duration = rootView.findViewById<TextView>(ResourceIds.duration)
    private val liveIndicator = rootView.findViewById<TextView>(ResourceIds.liveIndicator).apply {
        this.setOnClickListener {
            // Seeks only when phone playback is in timeshift. In Vod, Live, Chromecast or before
            // any state, the click is ignored.
            if ((playerState as? PlayerControllerState.Playback)?.playback?.playbackState is PlaybackState.Timeshift) {
                seekToLive()
            }
        }
    }
    private val next = rootView.findViewById<ImageButton>(ResourceIds.next).apply {
        this.setOnClickListener {
            seekToNearEvent(timeshiftEvents, RewindDirection.FORWARD)
        }
    }
    private val previous = rootView.findViewById<ImageButton>(ResourceIds.previous).apply {
        this.setOnClickListener {
            seekToNearEvent(timeshiftEvents, RewindDirection.BACKWARD)
        }
    }

    private val positionSeekBar: TimeshiftSeekBar =
        rootView.findViewById<TimeshiftSeekBar>(ResourceIds.positionSeekBar).apply {
            this.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Progress set by the show methods arrives with fromUser false, so it never
                    // triggers a seek.
                    if (fromUser) {
                        isSeeking = true
                        // For example, with a timeshift length of 600000 and the thumb at 450000,
                        // the callback receives 150000. In Vod the progress is passed through
                        // unchanged.
                        val playbackState =
                            (playerState as? PlayerControllerState.Playback)?.playback?.playbackState
                        // In timeshift the bar shows length - offset, so convert back to an offset
                        onSeekPressedOnPositionMs(
                            if (playbackState is PlaybackState.Timeshift) playbackState.length - progress
                            else progress
                        )
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    // Drops a release still pending from an earlier drag, so that it cannot clear
                    // isSeeking partway through this one.
                    positionSeekBar.removeCallbacks(seekReleaseRunnable)
                    isSeeking = true
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    positionSeekBar.removeCallbacks(seekReleaseRunnable)
                    // Keeps isSeeking true for 500 ms after the finger lifts. Any bindState call
                    // in that window leaves the bar where the user left it. A new touch within the
                    // window cancels the release.
                    positionSeekBar.postDelayed(seekReleaseRunnable, 500)
                }
            })
        }
    private val timelineBar = rootView.findViewById<TimelineProgressBar>(ResourceIds.timelineBar)
    private val playPauseStop = rootView.findViewById<ImageButton>(ResourceIds.playPauseStop).apply {
        setOnClickListener {
            val playbackState =
                (playerState as? PlayerControllerState.Playback)?.playback?.playbackState

            // Live is taken from either phone playback or Chromecast progress. A live stream shows
            // the stop icon, so a press stops it. Every other case, including no state yet,
            // toggles play and pause.
            when (playbackState as? PlaybackState.Live
                ?: (playerState as? PlayerControllerState.ChromecastPlayback)?.playback?.progress as? PlaybackState.Live) {
                null -> togglePlayPause()
                else -> stop()
            }
        }
    }

    private val forward = rootView.findViewById<ImageButton>(ResourceIds.forward).apply {
        // Returning true consumes the touch so ACTION_UP reaches this listener, and the
        // press-and-hold rewind is driven by down, up and cancel alone.
        this.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> onRewindPressed(RewindDirection.FORWARD)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onRewindReleased()
            }
            true
        }
    }

    private val backward = rootView.findViewById<ImageButton>(ResourceIds.backward).apply {
        // Mirrors the forward button in the backward direction and consumes every touch for the
        // same reason.
        this.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> onRewindPressed(RewindDirection.BACKWARD)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onRewindReleased()
            }
            true
        }
    }

    private val chromecastIcon = rootView.findViewById<ImageView>(ResourceIds.chromecastIcon)
    private val timedText = rootView.findViewById<TextView>(ResourceIds.timedText)
    private val fullscreenIcon = rootView.findViewById<ImageButton>(ResourceIds.fullscreenIcon).apply {
        // Visibility is fixed here, and only the icon image changes afterwards.
        setVisible(!hideFullscreen)
        this.setOnClickListener { toggleFullscreen() }
    }

    /**
     * Ends a seek. The flag is cleared before onSeekReleased runs, so a state bound from inside
     * that callback already updates the bar.
     */
    private val seekReleaseRunnable = Runnable {
        isSeeking = false
        onSeekReleased()
    }

    /**
     * Leaving fullscreen hides the rewind and event buttons straight away. Entering fullscreen
     * leaves their visibility to the next bindState. In both cases the play button is reset to its
     * standard size.
     */
    fun setFullscreenState(state: Boolean) {
        fullscreenIcon.setImageResource(
            if (state) DrawableRes.exitFullscreen
            else DrawableRes.enterFullscreen
        )
        if (!state) {
            backward.setVisible(state)
            forward.setVisible(state)
            next.setVisible(false)
            previous.setVisible(false)
        }
        val layoutParams = playPauseStop.layoutParams.apply {
            width = playPauseStop.resources.getDimensionPixelSize(DimenRes.playPauseButtonSize)
            height = playPauseStop.resources.getDimensionPixelSize(DimenRes.playPauseButtonSize)
        }
        playPauseStop.layoutParams = layoutParams
    }

    fun bindState(state: PlayerControllerState, events: List<ProgramEventItem>, currentEvent: ProgramEventItem?) {
        playerState = state
        timeshiftEvents = events
        val playback = (state as? PlayerControllerState.Playback)?.playback
        val chromecastPlayback = (state as? PlayerControllerState.ChromecastPlayback)?.playback
        // Phone playback's isPaused wins if present. Otherwise Chromecast's paused flag is used,
        // and a missing value counts as not paused.
        val isPaused = playback?.isPaused ?: chromecastPlayback?.paused == true
        val playbackState = playback?.playbackState ?: chromecastPlayback?.progress
        // Timeshift is shown only for phone playback. A Chromecast timeshift, like an unknown or
        // absent playback state, clears the controls.
        when (playbackState) {
            is PlaybackState.Vod -> showPositionState(playbackState, isPaused)
            is PlaybackState.Timeshift -> if (playback != null) {
                showTimeshiftState(playbackState, isPaused, events)
            } else {
                resetControls()
            }

            is PlaybackState.Live -> showLiveState(playbackState, currentEvent)
            else -> resetControls()
        }
        // Orientation is read from the resources on every bind, so a rotation takes effect on the
        // next bindState.
        val isLandscape = timedText.resources.configuration.orientation == ORIENTATION_LANDSCAPE

        chromecastIcon.setVisible(state is PlayerControllerState.ChromecastPlayback)

        val controlsState = state.controlsState
        timedText.text = playback?.timedText
        // Text appears only for phone playback. It also needs the controls hidden, or the expanded
        // options open without the related panel in landscape.
        timedText.setVisible(
            playback?.timedText != null && (controlsState is ControlsState.Hidden ||
                    controlsState is ControlsState.VisibleControls.OptionsControls.ExpandedControls &&
                    !controlsState.isRelatedExpanded && isLandscape)
        )
    }

    private fun resetControls() {
        // During a drag the seek bar and timeline are kept, so the user's thumb does not vanish.
        // The labels and buttons below are cleared regardless.
        if (!this.isSeeking) {
            positionSeekBar.run {
                setTimeline(0, 0, emptyList())
                setVisible(false)
            }

            timelineBar.reset()
        }
        currentTime.setTextOrGone(null)
        duration.setTextOrGone(null)
        liveIndicator.setVisible(false)
        backward.setVisible(false)
        forward.setVisible(false)
        next.setVisible(false)
        previous.setVisible(false)
        playPauseStop.setVisible(false)
    }

    /**
     * In live mode the seek bar is emptied and made invisible, not gone. The timeline bar spans
     * the current event's start and end, or is drawn full with progress 1 of 1 when no event is
     * known.
     */
    private fun showLiveState(playbackState: PlaybackState.Live, currentEvent: ProgramEventItem?) {
        positionSeekBar.setTimeline(0, 0, emptyList())
        if (currentEvent != null) {
            timelineBar.setRange(
                currentEvent.startAt.time,
                currentEvent.endAt.time
            )
        } else {
            timelineBar.showProgress(1, 1)
        }
        positionSeekBar.setInvisible(true)
        currentTime.setTextOrGone(currentEvent?.startAt?.let {
            SimpleDateFormat("HH:mm").format(it)
        })
        duration.setTextOrGone(currentEvent?.endAt?.let {
            SimpleDateFormat("HH:mm").format(it)
        })
        // Disabled because the stream is already live, so the indicator is shown only as a label.
        liveIndicator.isEnabled = false
        liveIndicator.setVisible(true)
        backward.setVisible(false)
        forward.setVisible(false)
        next.setVisible(false)
        previous.setVisible(false)
        playPauseStop.setVisible(true)
        playPauseStop.setImageResource(DrawableRes.stop)
    }

    private fun showTimeshiftState(
        playbackState: PlaybackState.Timeshift,
        isPaused: Boolean,
        events: List<ProgramEventItem>
    ) {
        // The bar runs from oldest to live. For example, length 3600000 and offset 600000 give
        // progress 3000000, with the buffered amount added on top as secondary progress.
        if (!this.isSeeking) {
            positionSeekBar.run {
                max = playbackState.length
                progress = playbackState.length - playbackState.offset
                secondaryProgress = progress + playbackState.buffered
                setTimeline(
                    playbackState.length.toLong(),
                    0,
                    events
                )
            }
        }
        timelineBar.reset()
        playPauseStop.setVisible(true)
        positionSeekBar.setVisible(true)
        val timeFormat = SimpleDateFormat("HH:mm:ss")
        val currentTimeDate = Date()
        // Subtracts the offset from the current time in milliseconds. An offset of 20000 or less
        // counts as zero, so 15000 shows the current time while 60000 shows one minute earlier.
        currentTimeDate.time =
            currentTimeDate.time - (playbackState.offset.takeIf { it > 20000000L / 1000L }
                ?: 0)
        currentTime.setTextOrGone(timeFormat.format(currentTimeDate))
        duration.setTextOrGone(SimpleDateFormat("HH:mm:ss").format(Date()))
        // Uses the same 20000 threshold as the label above, so the indicator becomes clickable
        // only once the time shown differs from the current time.
        liveIndicator.isEnabled = playbackState.offset > 20000000L / 1000L
        liveIndicator.setVisible(true)
        val isLandscape = timedText.resources.configuration.orientation == ORIENTATION_LANDSCAPE
        // Rewind buttons appear only in landscape. Next and previous also need at least one event
        // to jump to.
        backward.setVisible(isLandscape)
        forward.setVisible(isLandscape)
        next.setVisible(events.isNotEmpty() && isLandscape)
        previous.setVisible(events.isNotEmpty() && isLandscape)
        playPauseStop.setImageResource(if (isPaused) DrawableRes.play else DrawableRes.pause)
    }

    /**
     * For Vod the bar values come straight from position and duration, and are skipped while the
     * user is dragging.
     */
    private fun showPositionState(playbackState: PlaybackState.Vod, isPaused: Boolean) {
        if (!isSeeking) {
            positionSeekBar.run {
                max = playbackState.duration
                secondaryProgress = playbackState.position + playbackState.buffered
                progress = playbackState.position
            }
        }
        // Milliseconds are divided down to whole seconds for the formatter, so 125000 becomes 125.
        currentTime.setTextOrGone(TimeFormatter.formatDuration(playbackState.position / 1000))
        duration.setTextOrGone(TimeFormatter.formatDuration( playbackState.duration / 1000))
        // Clears any event marks left on the bar from an earlier timeshift binding.
        positionSeekBar.setTimeline(0, 0, emptyList())
        positionSeekBar.setVisible(true)
        timelineBar.reset()
        val isLandscape = timedText.resources.configuration.orientation == ORIENTATION_LANDSCAPE
        liveIndicator.setVisible(false)
        backward.setVisible(isLandscape)
        forward.setVisible(isLandscape)
        next.setVisible(false)
        previous.setVisible(false)
        playPauseStop.setVisible(true)
        playPauseStop.setImageResource(if (isPaused) DrawableRes.play else DrawableRes.pause)
    }
}
