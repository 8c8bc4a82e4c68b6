package com.talnemex.smartphone.screens.extravideo

import android.content.res.Configuration
import android.view.KeyEvent
import androidx.fragment.app.FragmentActivity
import app.android.core.utils.finishSafely
import com.talnemex.kotlin.extensions.view.isVisible
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.screens.player.holders.PlayerUiHolder
import com.talnemex.smartphone.screens.player.state.ContentPlayerState
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.navigation.Router

/**
 * Screen view for an extra video; all player UI lives in PlayerUiHolder, and every control
 * callback is forwarded to the attached presenter.
 */
class ExtraVideoView(
    private val activity: FragmentActivity,
    private val router: Router,
    inflater: LayoutProvider
) : MvpView<ExtraVideoPresenter>() {
    private val contentView = inflater.inflate3(LayoutIds.EXTRA_VIDEO)

    private val dialogsHolder = ScreenDialogsHolder(activity, activity)

    /**
     * Each callback goes through presenterOf()?., so input arriving while no presenter is attached
     * is dropped instead of failing. Play/pause goes to the presenter itself, while everything
     * else goes to its playerController.
     */
    private val playerHolder = PlayerUiHolder(
        activity = activity,
        viewContainer = contentView,
        dialogsHolder = dialogsHolder,
        router = router,
        onSkipIntro = { presenterOf()?.playerController?.onSkipIntro(it) },
        onPlayOverlayClick = { presenterOf()?.playerController?.onPlayOverlayClick() },
        internalControls = true,
        onFullScreenToggled = { presenterOf()?.playerController?.onFullScreenToggled() },
        onPip = { presenterOf()?.playerController?.onPip() },
        onPlayStateToggled = { playing -> presenterOf()?.setPlaying(playing) },
        onMuteToggled = { presenterOf()?.playerController?.onMuteToggled(it) },
        onPlayServiceClicked = { presenterOf()?.playerController?.onPlayServiceClicked() },
        // Any navigation button closes the screen
        onNewNavigationButtonMode = { finishSafely(activity) },
        withChannelControls = false,
        onVolumeChanged = { presenterOf()?.playerController?.onVolumeChanged(it) },
        onBrightenChanged = { presenterOf()?.playerController?.onBrightnessChanged(it) },
        onPlayerScaleChanged = { presenterOf()?.playerController?.onPlayerScaleChanged(it) },
        onBackPressedCallback = { presenterOf()?.playerController?.onBackPressed() },
        onExpandToggled = { presenterOf()?.playerController?.onExpandToggled() },
        onChangeMuteState = { presenterOf()?.playerController?.onChangeMuteState() },
        onDoubleTapped = { presenterOf()?.playerController?.onDoubleTapped(it) },
        onContentTapped = { presenterOf()?.playerController?.onContentTapped() },
        onSeek = { presenterOf()?.playerController?.onSeek(it) },
        onSeekFinished = { presenterOf()?.playerController?.onSeekFinished() },
        onPlaying = { presenterOf()?.playerController?.onPlaying() },
        onPreviousClick = { presenterOf()?.playerController?.onPreviousClick() },
        onDisplayControlChanged = { presenterOf()?.playerController?.onDisplayControlChanged(it) },
        onResetTimeShift = { presenterOf()?.playerController?.onResetTimeShift() },
        onTimeShiftClicked = { presenterOf()?.playerController?.onTimeShiftClicked(it) }
    )

    /**
     * Ends the screen the same way a navigation button does, by finishing the whole host activity.
     */
    fun close() {
        finishSafely(activity)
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
     * The holder's result is returned unchanged, so the caller can tell whether the key was
     * consumed.
     */
    fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        return playerHolder.onKeyDown(keyCode, event)
    }

    fun updateState(state: ContentPlayerState) {
        playerHolder.render(
            playerControllerState = state.controllerState,
            playerContentState = state.content
        )
    }

    /**
     * Landscape controls apply only when both hold: a landscape device with a hidden content view
     * still gets the non-landscape layout.
     */
    fun applyConfiguration(config: Configuration) {
        playerHolder.applyControlsVisibility(isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE && contentView.isVisible)
    }

    fun showMessage(message: String, duration: Int) {
        playerHolder.displayMessage(message, duration)
    }
}
