package com.talnemex.smartphone.screens.player.offline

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

@Suppress("MemberVisibilityCanBePrivate")
class OfflinePlayerScreenView(
    private val activity: FragmentActivity,
    private val router: Router,
    inflater: LayoutProvider,
) : MvpView<OfflinePlayerScreenPresenter>() {
    private val playerView = inflater.inflate(LayoutIds.offlinePlayerScreen)

    private val dialogsHolder = ScreenDialogsHolder(activity, activity)

    // Parameters left out here keep the defaults of PlayerUiHolder.
    private val playerUiHolder = PlayerUiHolder(
        activity = activity,
        playerView = playerView,
        dialogsHolder = dialogsHolder,
        router = router,
        onJump = { presenter?.player?.jump(it) },
        onJumpFinished = { presenter?.player?.finishJump() },
        onPlay = { presenter?.player?.play() },
        onPause = { presenter?.player?.pause() },
        mediaControlsEnabled = { enabled ->
            presenter?.setPlayWhenReady(enabled)
        },
        onChangeItem = {
            presenter?.player?.changeItem(it)
        },
        onContentClose = {
            presenter?.player?.closeContent()
        },
        close = {
            close()
        },
        onEndReached = false,
        onRating = {
            presenter?.player?.rate(it)
        },
        onRatingChanged = {
            presenter?.player?.changeRating(it)
        },
        onScaleTypeSelected = {
            presenter?.player?.selectScaleType(it)
        },
        onSelectSubtitles = {
            presenter?.player?.selectSubtitles()
        },
        onSelectVideoQuality = {
            presenter?.play()
        },
        onSkipIntro = {
            presenter?.player?.skipIntro()
        },
        onSkipCredits = {
            presenter?.player?.skipCredits(it)
        },
        onTextStyleSelected = {
            presenter?.player?.selectTextStyle()
        },
        onVolumeChanged = {
            presenter?.player?.changeVolume(it)
        },
        onVolumeToggle = {
            presenter?.player?.toggleVolume()
        },
        onSelectLanguage = {
            presenter?.player?.selectLanguage()
        },
        onEditProfile = {
            presenter?.player?.editProfile()
        },
        onMiniplayerMode = { isTvMiniplayer ->
            presenter?.player?.setMiniplayerMode(isTvMiniplayer)
        },
        onSelectChannel = {
            presenter?.player?.selectChannel()
        },
        onRewind = {
            presenter?.player?.rewind(it)
        },
    )

    /**
     * The holder is paused only after the base class has finished its own setup.
     */
    override fun onViewReady() {
        super.onViewReady()
        playerUiHolder.onPause()
    }

    /**
     * The holder is resumed before the base class tears the presenter down.
     */
    override fun onPresenterDetached() {
        playerUiHolder.onResume()
        super.onPresenterDetached()
    }

    /**
     * The holder decides whether the key is consumed.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean =
        playerUiHolder.onKeyDown(keyCode, event)

    /**
     * Only the controller state and the content are passed on. Other fields of the state have no
     * effect here.
     */
    fun updateState(state: ContentPlayerState) {
        playerUiHolder.update(
            controllerState = state.controllerState,
            content = state.content,
        )
    }

    /**
     * The holder's close callback also ends up here and finishes the whole activity.
     */
    fun close() {
        activity.finishSafely()
    }

    /**
     * Controls go fullscreen only when the orientation is landscape and the player view is
     * visible. Portrait, square or undefined orientation always gives false.
     */
    fun onConfigurationChanged(config: Configuration) {
        val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
        val fullscreen = isLandscape && playerView.isVisible
        playerUiHolder.applyControlsVisibility(fullscreen)
    }

    fun showBufferingText(bufferingText: String, errorCode: Int) {
        playerUiHolder.showBufferingText(bufferingText, errorCode)
    }
}
