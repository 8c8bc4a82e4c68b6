/*
 * Binds a full-screen audio player panel, hosted in a bottom sheet, to PlayerState updates and
 * turns its buttons, seek bar and toolbar into presenter and router calls. Each new state goes in
 * through onStateChanged and then the state setter, which renders metadata, playback controls and
 * the collapsed bar. It then decides whether the sheet may show by setting its peek height. The
 * sheet callbacks fade the full player in over the second half of the slide, show or hide the
 * toolbar and controls, and lock or open the host drawer. The userSeeking flag and a 500 ms
 * delayed reset keep incoming positions from moving the seek bar while the user drags it. The
 * behavior only drives the container after attachBottomSheet installs it in the container's
 * CoordinatorLayout params.
 */
package com.talnemex.smartphone.screens.audioshowPlayer

import android.app.Activity
import android.content.res.Configuration
import android.media.session.PlaybackState
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.talnemex.activity.DrawerActivity
import com.talnemex.eventbasedplayer.state.RewindDirection
import com.talnemex.kotlin.extensions.constraint.from
import com.talnemex.kotlin.extensions.view.setInvisible
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.audioshowDetails.AudioContentDetailsActivity
import com.talnemex.smartphone.screens.audioshowPlayer.state.AudioContentExtras
import com.talnemex.smartphone.screens.audioshowPlayer.state.AudioContentMetadata
import com.talnemex.smartphone.screens.audioshowPlayer.state.AudioPlaybackState
import com.talnemex.smartphone.screens.audioshowPlayer.state.PlayerState
import com.talnemex.utils.DebugLog
import com.talnemex.utils.Log
import com.talnemex.utils.TimeFormatter
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.BaseImageView
import com.talnemex.widgets.StatusBarStub

class AudioPlayerView(
    private val activity: Activity,
    private val router: Router,
    private val fullScreenContainer: ConstraintLayout,
    initialState: Int
) : MvpView<AudioPlayerControls>(),
    AudioStateListener {

    /**
     * Compact bar shown while the sheet is collapsed. Its lambdas read bottomSheet, which is
     * declared below; this works because they run only on clicks, after construction. Tapping
     * expands the sheet only from the collapsed state, so taps while dragging or settling do
     * nothing.
     */
    private val collapsedControls = CollapsedControls(
        fullScreenContainer.findViewById<View>(R.id.controlsCollapsed),
        togglePlayPause = { presenter?.onNext() },
        stopAudioPlaying = { presenter?.onPlayPause() },
        onClick = {
            if (bottomSheet.state == BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    )

    /**
     * It cannot be hidden, and with a zero peek height a collapsed sheet takes no space.
     * setBottomSheetPeek raises the peek height later to reveal the collapsed bar.
     */
    val bottomSheet: BottomSheetBehavior<View> = BottomSheetBehavior<View>().apply {
        isHideable = false
        peekHeight = 0
        state = initialState
    }

    private val audioDetails = AudioMetadataViewBinder(
        fullScreenContainer.findViewById(R.id.audioshowDetails)
    )

    private val radioDetails = MetadataView(
        fullScreenContainer.findViewById(R.id.radioDetails)
    )

    private val playPauseButton =
        fullScreenContainer.findViewById<ImageButton>(R.id.audioPlayerPlayPause)
    private val toolbar = fullScreenContainer.findViewById<Toolbar>(R.id.audio_player_toolbar)
    private val titleText = fullScreenContainer.findViewById<TextView>(R.id.audio_player_title)
    private val statusBarStub =
        fullScreenContainer.findViewById<StatusBarStub>(R.id.audio_player_status_bar_stub)
    private val rewindBackwardButton =
        fullScreenContainer.findViewById<ImageButton>(R.id.audio_player_rewind_backward)
    private val rewindForwardButton =
        fullScreenContainer.findViewById<ImageButton>(R.id.audio_player_rewind_forward)
    private val positionSeekBar = fullScreenContainer.findViewById<SeekBar>(R.id.position_seekBar)
    private val logo = fullScreenContainer.findViewById<BaseImageView>(R.id.audio_player_logo)
    private val collectionDetailsIcon =
        fullScreenContainer.findViewById<ImageView>(R.id.audio_player_collection_details_icon)
    private val durationText = fullScreenContainer.findViewById<TextView>(R.id.duration)
    private val currentTimeText = fullScreenContainer.findViewById<TextView>(R.id.current_time)
    private val infoText = fullScreenContainer.findViewById<TextView>(R.id.audio_player_information)
    private val extraText = fullScreenContainer.findViewById<TextView>(R.id.audio_player_extra)
    private val skipNextButton =
        fullScreenContainer.findViewById<ImageButton>(R.id.audioPlayerSkipNext)
    private val skipPreviousButton =
        fullScreenContainer.findViewById<ImageButton>(R.id.audioPlayerSkipPrevious)
    private val controlsContainer =
        fullScreenContainer.findViewById<ConstraintLayout>(R.id.audio_player_controls_container)

    /**
     * Posted 500 ms after the user releases the seek bar, so updateState keeps skipping position
     * writes until then and the thumb does not jump back to a stale position.
     */
    private val resetSeekRunnable = Runnable {
        userSeeking = false
    }
    /**
     * Share action added in code. updateState shows it only when the loaded extras carry a
     * non-blank share message.
     */
    private val infoMenuItem = toolbar.menu.add(R.string.share).apply {
        setIcon(R.drawable.ic_share)
        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        setOnMenuItemClickListener(::onInfoMenuClick)
    }

    /**
     * The setter renders only on change, so assigning an equal PlayerState again does nothing. For
     * Loaded, metadata is applied before playback state, so an AOD seek bar gets its max before
     * its progress. Empty only recomputes sheet visibility; with no Loaded state that collapses
     * the sheet to zero peek.
     */
    private var state: PlayerState? = null
        set(value) {
            if (field != value) {
                Log.debugFor(this, "renderState $value")
                field = value
                when (value) {
                    is PlayerState.Loaded -> {
                        updateMetadata(value.metadata, extras = value.extras.type)
                        updateState(value.playbackState, value.extras)
                        collapsedControls.bindState(value)
                    }

                    is PlayerState.Empty -> {
                        updateBottomSheetState()
                    }

                    else -> {}
                }
            }
        }

    /**
     * True while the user drags and for 500 ms after release; while set, updateState leaves
     * progress and current time untouched.
     */
    private var userSeeking = false
    /**
     * While true, the sheet is held at zero peek whatever the player state; changed only through
     * setRenderLocked.
     */
    private var renderLocked = false
    /**
     * Called with true only on STATE_EXPANDED; every other sheet state, including dragging and
     * settling, reports false.
     */
    private var onExpandingChanged: (Boolean) -> Unit = {}
    /**
     * Mirrors SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN on the decor view; the status bar stub is shown,
     * hidden and faded only when this is set.
     */
    private var immersive = false

    init {
        // The sheet callback fires only on later state changes, so the initial state's visibility
        // rules are applied here by hand.
        applySheetState(initialState)
        // Picks the layout from the current orientation; callers can reapply it through
        // updateConfiguration.
        updateConfiguration(fullScreenContainer.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        immersive = activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN != 0
        // System UI flags can change after construction, so the immersive flag and stub visibility
        // are re-read after layout passes.
        statusBarStub.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            private var lastSystemUiVisibility = 0

            override fun onGlobalLayout() {
                if (lastSystemUiVisibility != activity.window.decorView.systemUiVisibility) {
                    immersive =
                        activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN != 0
                    statusBarStub.setVisible(immersive)
                }
            }
        })
        statusBarStub.setVisible(immersive)
        collectionDetailsIcon.setOnClickListener { onCollectionIconClick() }
        // The container consumes every touch, so touches on empty parts of the player do not reach
        // views beneath it.
        fullScreenContainer.setOnTouchListener { _, event -> onFullScreenTouch(event) }
        toolbar.setNavigationOnClickListener { onNavigationClick() }
        bottomSheet.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Alpha stays 0 for the lower half of the slide, then rises linearly to 1. An
                // offset of 0.75 gives (0.75 - 0.5) / 0.5 = 0.5, and 1.0 gives 1.
                val alpha = if (slideOffset > 0.5f) {
                    (slideOffset - 0.5f) / (1 - 0.5f)
                } else 0f
                // Outside immersive mode the stub is not shown, so its alpha is left alone.
                if (immersive) {
                    statusBarStub.alpha = alpha
                }
                toolbar.alpha = alpha
                logo.alpha = alpha
                controlsContainer.alpha = alpha
                // The collapsed bar gets the raw offset over the whole 0 to 1 range, unlike the
                // full controls above.
                collapsedControls.setCollapseProgress(slideOffset)
                val name = this::class.java.name
                if (DebugLog.isEnabled()) {
                    DebugLog.log(name, "new offest $slideOffset")
                }
            }

            // The drawer is updated first, then view visibility, then the external listener.
            override fun onStateChanged(bottomSheet: View, state: Int) {
                updateActivityUi(state)
                applySheetState(state)
                onExpandingChanged(state == BottomSheetBehavior.STATE_EXPANDED)
                val name = this::class.java.name
                if (DebugLog.isEnabled()) {
                    DebugLog.log(name, "new playbackState $state")
                }
            }
        })

        playPauseButton.setOnClickListener { onPlayPauseClick() }
        rewindForwardButton.setOnClickListener { onForwardClick() }
        rewindBackwardButton.setOnClickListener { onBackwardClick() }
        skipNextButton.setOnClickListener { onNextClick() }
        skipPreviousButton.setOnClickListener { onPreviousClick() }
        positionSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user-driven changes seek; progress set in updateState arrives with fromUser
                // false and is not sent back to the presenter.
                if (fromUser) {
                    userSeeking = true
                    presenter?.seekTo(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Cancels a pending reset so a drag started within 500 ms of the last one keeps
                // userSeeking true.
                positionSeekBar.removeCallbacks(resetSeekRunnable)
                userSeeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                positionSeekBar.removeCallbacks(resetSeekRunnable)
                presenter?.onPrevious()
                positionSeekBar.postDelayed(resetSeekRunnable, 500)
            }
        })
    }

    /**
     * Only the collapsed state hides the full toolbar and controls. Every other state shows them,
     * and onSlide's alpha handles the fade.
     */
    private fun applySheetState(sheetState: Int) {
        collapsedControls.updatePlaybackState(sheetState)
        val isCollapsed = sheetState == BottomSheetBehavior.STATE_COLLAPSED
        toolbar.setInvisible(isCollapsed)
        controlsContainer.setInvisible(isCollapsed)

        if (immersive) {
            statusBarStub.setInvisible(isCollapsed)
        }
    }

    /**
     * Visible sets the peek height from the dimension resource and keeps the current state. Hidden
     * first forces STATE_COLLAPSED and then sets peek 0, so the collapsed sheet shows nothing.
     */
    private fun setBottomSheetPeek(visible: Boolean) {
        val sheet = bottomSheet
        sheet.peekHeight = if (visible) {
            fullScreenContainer.resources.getDimensionPixelSize(R.dimen.audio_player_peek_height)
        } else {
            sheet.state = BottomSheetBehavior.STATE_COLLAPSED
            0
        }
    }

    /**
     * Returns true, marking the click handled, even when there is no Loaded state or share message
     * and nothing happens.
     */
    private fun onInfoMenuClick(item: MenuItem): Boolean {
        (state as? PlayerState.Loaded)?.let {
            val shareMessage = it.extras.shareMessage
            if (shareMessage != null) {
                router.shareText(shareMessage)
            }
        }
        return true
    }

    /**
     * The drawer is opened only when the sheet is collapsed or hidden; in every other sheet state
     * it is locked closed. Hosts that are not a DrawerActivity are skipped.
     */
    private fun updateActivityUi(sheetState: Int) {
        (activity as? DrawerActivity)?.let { activity ->
            if (sheetState == BottomSheetBehavior.STATE_COLLAPSED || sheetState == BottomSheetBehavior.STATE_HIDDEN) {
                activity.openDrawer()
            } else {
                activity.lockDrawerClosed()
            }
        }
    }

    /**
     * AOD durations are treated as milliseconds. For example, 90000 sets the seek bar max to 90000
     * and formats the label from 90 seconds. For other types the toolbar subtitle shows the title,
     * and the duration label and max keep their last values.
     */
    private fun updateMetadata(metadata: AudioContentMetadata, extras: AudioContentExtras.Type) {
        Log.debugFor(this, "AudioPlayerFullScreenHolder updateMetadata title=${metadata.title} subtitle=${metadata.subtitle}")
        audioDetails.bind(metadata, extras)
        radioDetails.bind(metadata, extras)
        if (extras == AudioContentExtras.Type.AOD) {
            val duration = metadata.duration.toInt()
            durationText.text = TimeFormatter.formatDuration(duration / 1000)
            positionSeekBar.max = duration
            toolbar.subtitle = ""
        } else {
            toolbar.subtitle = metadata.title
        }

        // Skip buttons appear only for AOD with more than one track. With track 1 of 3, previous
        // is disabled and next enabled; with 3 of 3 it is the reverse. When hidden, their enabled
        // flags are left as they were.
        val isAudio = extras == AudioContentExtras.Type.AOD && metadata.numberTracks > 1
        if (isAudio) {
            skipPreviousButton.isEnabled = metadata.trackNumber > 1
            skipNextButton.isEnabled = metadata.trackNumber < metadata.numberTracks
        }
        skipPreviousButton.setVisible(isAudio)
        skipNextButton.setVisible(isAudio)
        logo.setImageSource(metadata.logo)
        collapsedControls.bindMetadata(metadata)
    }

    /**
     * When the state is inactive, no control is touched and the last values stay on screen. The
     * sheet is re-evaluated only when the old peek height and the new active flag disagree, so
     * repeated updates do not reset the sheet.
     */
    private fun updateState(playbackState: AudioPlaybackState, extras: AudioContentExtras) {
        Log.debugFor(
            this,
            "AudioPlayerFullScreenHolder updateState: position = ${playbackState.position}" +
                    " playbackState = ${playbackState.state} type = ${extras.type}"
        )
        val contentType = extras.type

        val parentId = extras.parentId
        collectionDetailsIcon.setVisible(!parentId.isNullOrBlank())

        val sheetWasVisible = bottomSheet.peekHeight != 0
        val sheetVisible = playbackState.state.isActiveState()
        if (sheetVisible) {
            if (contentType == AudioContentExtras.Type.AOD) {
                positionSeekBar.setVisible(true)
                currentTimeText.setVisible(true)
                rewindBackwardButton.setVisible(true)
                rewindForwardButton.setVisible(true)
                durationText.setVisible(true)
                toolbar.title = toolbar.resources.getString(R.string.audioshow)
                if (!userSeeking) {
                    val position = playbackState.position.toInt()
                    val bufferedPosition = playbackState.bufferedPosition.toInt()
                    positionSeekBar.progress = position
                    positionSeekBar.secondaryProgress = bufferedPosition + position
                    currentTimeText.text = TimeFormatter.formatDuration(position / 1000)
                }
            } else {
                positionSeekBar.setVisible(false)
                currentTimeText.setVisible(false)
                rewindBackwardButton.setVisible(false)
                rewindForwardButton.setVisible(false)
                durationText.setVisible(false)
                toolbar.title = toolbar.resources.getString(R.string.radio)
            }
            // Buffering counts as playing, so the button shows pause while audio is loading.
            val isPlaying =
                playbackState.state == PlaybackState.STATE_PLAYING || playbackState.state == PlaybackState.STATE_BUFFERING
            playPauseButton.setImageResource(if (isPlaying) R.drawable.ic_pause else R.drawable.ic_play)
            // state already holds the new value here, because the setter assigns the field before
            // calling updateState.
            infoMenuItem.isVisible = state.let {
                it is PlayerState.Loaded && it.extras?.shareMessage?.isNotBlank() == true
            }
        }

        if (sheetWasVisible != sheetVisible) {
            updateBottomSheetState()
        }
    }

    /**
     * Showing needs all of: not render-locked, a Loaded state, an active playback state, and type
     * AOD or RADIO. Any other content type keeps the peek at zero.
     */
    private fun updateBottomSheetState() {
        val value = state as? PlayerState.Loaded
        val canShowBottomSheet = !renderLocked && value != null &&
                value.playbackState.state.isActiveState() &&
                (value.extras.type == AudioContentExtras.Type.AOD || value.extras.type == AudioContentExtras.Type.RADIO)
        setBottomSheetPeek(visible = canShowBottomSheet)
    }

    private fun onPlayPauseClick() {
        presenter?.onNext()
    }

    private fun onForwardClick() {
        presenter?.rewind(RewindDirection.FORWARD)
    }

    private fun onBackwardClick() {
        presenter?.rewind(RewindDirection.BACKWARD)
    }

    private fun onNextClick() {
        presenter?.onClose()
    }

    private fun onPreviousClick() {
        presenter?.onStop()
    }

    /**
     * Opens details only when the loaded extras have a parent id. On the details activity itself,
     * the sheet also collapses.
     */
    private fun onCollectionIconClick() {
        (state as? PlayerState.Loaded)?.extras?.parentId?.let { parentId ->
            router.showContentDetails(ContentIdentity.audioshow(parentId))
        }
        if (activity is AudioContentDetailsActivity) {
            bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /**
     * Toolbar navigation collapses the sheet instead of leaving the screen.
     */
    private fun onNavigationClick() {
        bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    private fun onFullScreenTouch(event: MotionEvent): Boolean {
        return true
    }

    /**
     * Has no effect unless the container's layout params are CoordinatorLayout params.
     */
    fun attachBottomSheet() {
        val pageLayoutParams = fullScreenContainer.layoutParams
        if (pageLayoutParams is CoordinatorLayout.LayoutParams) {
            pageLayoutParams.behavior = bottomSheet
        }
    }

    /**
     * Re-evaluates at once, so locking collapses to zero peek right away; unlocking restores the
     * peek only if the current state allows it.
     */
    fun setRenderLocked(locked: Boolean) {
        renderLocked = locked
        updateBottomSheetState()
    }

    /**
     * Goes through the state setter, so unchanged states are ignored.
     */
    override fun onStateChanged(playerState: PlayerState) {
        state = playerState
    }

    /**
     * Only one listener is kept; a new call replaces the previous one.
     */
    fun setOnExpandingChanged(onChanged: (Boolean) -> Unit) {
        onExpandingChanged = onChanged
    }

    /**
     * Landscape puts the logo on the left at 35% width and full height, with the controls to its
     * right below the toolbar. Portrait puts the logo on top at full width and 35% height, with
     * the controls below it. Both get the same bottom margin on the controls container.
     */
    fun updateConfiguration(isLandscape: Boolean) {
        val constraints = if (isLandscape) {
            ConstraintSet().from(fullScreenContainer) {
                controlsContainer.topToBottomOf(toolbar)
                controlsContainer.startToEndOf(logo)
                logo.bottomToBottomOf(fullScreenContainer)
                logo.endToStartOf(controlsContainer)
            }.apply {
                constrainPercentHeight(logo.id, 1.0f)
                constrainPercentWidth(logo.id, 0.35f)
            }
        } else {
            ConstraintSet().from(fullScreenContainer) {
                controlsContainer.topToBottomOf(logo)
                controlsContainer.startToStartOf(fullScreenContainer)
                logo.bottomToTopOf(controlsContainer)
                logo.endToEndOf(fullScreenContainer)
            }.apply {
                constrainPercentHeight(logo.id, 0.35f)
                constrainPercentWidth(logo.id, 1.0f)
            }
        }
        val spaceBetweenControlsAndMetaData =
            controlsContainer.resources.getDimensionPixelSize(R.dimen.space_between_controls_and_metadata)
        constraints.setMargin(R.id.audio_player_controls_container, ConstraintSet.BOTTOM, spaceBetweenControlsAndMetaData)
        constraints.applyTo(fullScreenContainer)
    }

    companion object {
        // Playback states in which the player sheet is not shown
        private val ignoredStates = setOf(null, PlaybackState.STATE_NONE, PlaybackState.STATE_STOPPED)

        /**
         * null, STATE_NONE and STATE_STOPPED are inactive. Every other state, including paused,
         * buffering and error, counts as active and keeps the sheet showable.
         */
        private fun Int?.isActiveState(): Boolean = this !in ignoredStates
    }
}
