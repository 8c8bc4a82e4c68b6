/*
 * Binds the offline player screen to a PlayerUiHolder. The holder's callbacks reach the
 * presenter's player through null-safe calls, so gestures made while no presenter is attached do
 * nothing. The view passes presenter state, key events, orientation changes and buffering messages
 * into that same holder. Closing the screen finishes the hosting activity.
 */
package com.talnemex.smartphone.screens.player.offline

import android.content.res.Configuration
import android.view.KeyEvent
import android.widget.Toast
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

@Suppress("MemberVisibilityCanBePrivate")
class OfflinePlayerScreenView(
    private val activity: FragmentActivity,
    private val router: Router,
    inflater: LayoutProvider,
) : MvpView<OfflinePlayerScreenPresenter>() {
    /**
     * This inflated root is both handed to the holder and checked for visibility when the
     * configuration changes.
     */
    private val playerView = inflater.inflate(LayoutIds.offlinePlayerScreen)

    /**
     * The holder receives this dialogs holder, so player dialogs are bound to the hosting
     * activity.
     */
    private val dialogsHolder = ScreenDialogsHolder(activity, activity)

    // Parameters left out here keep the defaults of PlayerUiHolder.
    private val playerUiHolder = PlayerUiHolder(
        activity = activity,
        rootView = playerView,
        dialogsHolder = dialogsHolder,
        router = router,
        changeVolumeByValue = { presenter?.player?.adjustVolumeSteps(it) },
        hideControls = { presenter?.player?.hideControlsImmediately() },
        showControls = { presenter?.player?.showPlaybackControls() },
        setOverridingSystemBrightness = { presenter?.player?.setBrightnessOverride(it) },
        updateUserInteracting = { presenter?.player?.setControlsVisible(it) },
        unlockScreen = { presenter?.player?.showPlaybackControls() },
        navigateOnBack = { close() },
        withAd = false,
        changeBrightnessBy = { presenter?.player?.onBrightnessChanged(it) },
        changeVolumeBy = { presenter?.player?.adjustVolume(it) },
        switchScale = { scale -> scale?.let { presenter?.player?.setScaleType(it) } },
        showOptions = { presenter?.player?.showOptions() },
        startPlaying = { presenter?.play() },
        togglePlayPause = { presenter?.player?.togglePlayPause() },
        onRewindPressed = { presenter?.player?.startRewind(it) },
        onRewindReleased = { presenter?.player?.stopRewind() },
        onSeekPressedOnPositionMs = { presenter?.player?.seekTo(it) },
        onSeekReleased = { presenter?.player?.resetRewindSeek() },
        expandRelated = { presenter?.player?.showRelatedIfPlayback() },
        collapseRelated = { presenter?.player?.hideRelated() },
        stop = { presenter?.player?.stopPlayback() },
        onTutorialPassed = { presenter?.player?.markTutorialShown() },
        doubleTapRewind = { presenter?.player?.rewind(it) }
    )

    override fun onViewReady() {
        super.onViewReady()
        playerUiHolder.onPause()
    }

    override fun onPresenterDetached() {
        playerUiHolder.onResume()
        super.onPresenterDetached()
    }

    /**
     * Returns the holder's answer unchanged, so the caller learns whether the player UI consumed
     * the key.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean =
        playerUiHolder.onKeyDown(keyCode, event)

    /**
     * Only the controller state and the content are read from the screen state; the holder never
     * receives the whole object.
     */
    fun updateState(state: ContentPlayerState) {
        playerUiHolder.updateState(
            state = state.controllerState,
            content = state.content,
        )
    }

    /**
     * Also wired as the holder's navigateOnBack callback, so back navigation from the player UI
     * ends the activity.
     */
    fun close() {
        activity.finishSafely()
    }

    fun onConfigurationChanged(config: Configuration) {
        val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Fullscreen needs both conditions: landscape with a hidden root gives false, and portrait
        // always gives false.
        val fullscreen = isLandscape && playerView.isVisible
        playerUiHolder.applyControlsVisibility(fullscreen)
    }

    /**
     * The text is shown as a short toast through the holder.
     */
    fun showBufferingText(bufferingText: String, errorCode: Int) {
        playerUiHolder.showToast(bufferingText, Toast.LENGTH_SHORT)
    }
}
