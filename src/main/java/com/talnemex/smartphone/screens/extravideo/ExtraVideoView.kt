/*
 * Runs an extra-video playback screen: it inflates the screen layout once and wraps it in a
 * PlayerUiHolder that turns gestures, buttons and keys into playerController calls on whichever
 * presenter is attached. The presenter drives the screen back through updateState, showMessage and
 * close, and each is passed straight to the holder or the activity. Key events and configuration
 * changes come in from the host activity through onKeyEvent and applyConfiguration. Back
 * navigation and close both finish the activity.
 */
package com.talnemex.smartphone.screens.extravideo

import android.content.res.Configuration
import android.view.KeyEvent
import androidx.fragment.app.FragmentActivity
import app.android.core.finishSafely
import com.talnemex.kotlin.extensions.view.isVisible
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.screens.player.holders.PlayerUiHolder
import com.talnemex.smartphone.screens.player.state.ContentPlayerState
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.navigation.Router

class ExtraVideoView(
    private val activity: FragmentActivity,
    private val router: Router,
    inflater: LayoutProvider
) : MvpView<ExtraVideoPresenter>() {
    /**
     * Inflated once when the view is built and used as playerHolder's rootView, so
     * applyConfiguration checks the visibility of the same view tree the holder draws into.
     */
    private val contentView = inflater.inflate(LayoutIds.EXTRA_VIDEO)

    private val dialogsHolder = ScreenDialogsHolder(activity, activity)

    /**
     * Each callback goes through the attached presenter's playerController, so input arriving
     * while no presenter is attached is dropped instead of failing.
     */
    private val playerHolder = PlayerUiHolder(
        activity = activity,
        rootView = contentView,
        dialogsHolder = dialogsHolder,
        router = router,
        changeVolumeByValue = { presenter?.playerController?.adjustVolumeSteps(it) },
        hideControls = { presenter?.playerController?.hideControlsImmediately() },
        showControls = { presenter?.playerController?.showPlaybackControls() },
        setOverridingSystemBrightness = { presenter?.playerController?.setBrightnessOverride(it) },
        updateUserInteracting = { presenter?.playerController?.setControlsVisible(it) },
        unlockScreen = { presenter?.playerController?.showPlaybackControls() },
        // Any navigation button closes the screen
        navigateOnBack = { activity.finishSafely() },
        withAd = true,
        changeBrightnessBy = { presenter?.playerController?.onBrightnessChanged(it) },
        changeVolumeBy = { presenter?.playerController?.adjustVolume(it) },
        switchScale = { scale -> scale?.let { presenter?.playerController?.setScaleType(it) } },
        showOptions = { presenter?.playerController?.showOptions() },
        startPlaying = { presenter?.playerController?.loadStreamAndPlay() },
        togglePlayPause = { presenter?.playerController?.togglePlayPause() },
        onRewindPressed = { presenter?.playerController?.startRewind(it) },
        onRewindReleased = { presenter?.playerController?.stopRewind() },
        onSeekPressedOnPositionMs = { presenter?.playerController?.seekTo(it) },
        onSeekReleased = { presenter?.playerController?.resetRewindSeek() },
        expandRelated = { presenter?.playerController?.showRelatedIfPlayback() },
        collapseRelated = { presenter?.playerController?.hideRelated() },
        stop = { presenter?.playerController?.stopPlayback() },
        onTutorialPassed = { presenter?.playerController?.markTutorialShown() },
        doubleTapRewind = { presenter?.playerController?.rewind(it) }
    )

    /**
     * Does the same as the holder's navigateOnBack callback, so closing from the presenter and
     * closing by back navigation end the screen the same way.
     */
    fun close() {
        activity.finishSafely()
    }

    override fun onViewReady() {
        super.onViewReady()
        playerHolder.onPause()
    }

    override fun onPresenterDetached() {
        playerHolder.onResume()
        super.onPresenterDetached()
    }

    /**
     * Returns the holder's result unchanged, so the activity can fall back to its default key
     * handling when this returns false.
     */
    fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        return playerHolder.onKeyDown(keyCode, event)
    }

    /**
     * Splits the combined state into the controller part and the content part, which the holder
     * takes as separate arguments.
     */
    fun updateState(state: ContentPlayerState) {
        playerHolder.updateState(
            state = state.controllerState,
            content = state.content
        )
    }

    fun applyConfiguration(config: Configuration) {
        // Controls are shown only when both conditions hold: portrait gives false whatever the
        // view's visibility, and landscape with a hidden contentView also gives false.
        playerHolder.applyControlsVisibility(isVisible = config.orientation == Configuration.ORIENTATION_LANDSCAPE && contentView.isVisible)
    }

    /**
     * The duration is passed through unchanged, so the caller must give a value the holder's toast
     * accepts.
     */
    fun showMessage(message: String, duration: Int) {
        playerHolder.showToast(message, duration)
    }
}
