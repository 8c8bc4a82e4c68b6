/*
 * Binds one player screen's views to a single PlayerControllerState and forwards user input back
 * through the constructor callbacks. The constructor builds a holder for each part of the screen:
 * surface, ad web player, controls, toolbar, related list, touch handling, progress overlays and
 * blocking overlay. Each later updateState call fans the same state out to all of them in a fixed
 * order and stores it in controllerState. applyControlsVisibility, onKeyDown and the options sheet
 * logic read that stored state. Orientation and screen-lock behaviour go through screenOnHolder,
 * which several holders and callbacks share.
 */
package com.talnemex.smartphone.screens.player.holders

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Toast
import com.talnemex.ad.AdPlayerState
import com.talnemex.ad.AdWebPlayerHolder
import com.talnemex.eventbasedplayer.state.PlayerScaleType
import com.talnemex.eventbasedplayer.state.RewindDirection
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.player.DoubleTapRewindHolder
import com.talnemex.smartphone.features.related.RelatedState
import com.talnemex.smartphone.screens.player.helpers.OrientationHelper
import com.talnemex.smartphone.screens.player.helpers.ScreenLockHelper
import com.talnemex.smartphone.screens.player.state.ControlsState
import com.talnemex.smartphone.screens.player.state.NavigationButtonMode
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.smartphone.options.PlaybackOptionsState
import com.talnemex.utils.OverlayPermissionHelper
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.items.HasContentIdentity
import com.talnemex.v3.items.Image
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.AppCompatProgressBar
import com.talnemex.widgets.BaseImageView
import player.surface.SurfaceLayoutController
import java.util.concurrent.TimeUnit

class PlayerUiHolder(
    private val activity: Activity,
    private val rootView: View,
    private val dialogsHolder: ScreenDialogsHolder,
    private val router: Router,
    private val changeVolumeByValue: (Int) -> Unit,
    private val hideControls: () -> Unit,
    private val toolbarFlag: Boolean = false,
    private val showHud: () -> Unit = {},
    private val showControls: () -> Unit,
    private val startWithControls: Boolean = true,
    private val setOverridingSystemBrightness: (Boolean) -> Unit = {},
    updateUserInteracting: (Boolean) -> Unit,
    unlockScreen: () -> Unit,
    navigateOnBack: (NavigationButtonMode) -> Unit,
    withAd: Boolean,
    changeBrightnessBy: (Float) -> Unit,
    changeVolumeBy: (Float) -> Unit,
    switchScale: (PlayerScaleType?) -> Unit,
    showOptions: () -> Unit,
    startPlaying: () -> Unit,
    togglePlayPause: () -> Unit,
    onRewindPressed: (RewindDirection) -> Unit,
    onRewindReleased: () -> Unit,
    onSeekPressedOnPositionMs: (Int) -> Unit,
    onSeekReleased: () -> Unit,
    switchToRelatedContent: (HasContentIdentity) -> Unit = {},
    switchToNextContent: () -> Unit = {},
    switchToPreviousContent: () -> Unit = {},
    expandRelated: () -> Unit,
    collapseRelated: () -> Unit,
    onScrolledToItem: (Int, Int) -> Unit = { _, _ -> },
    onScrollNearToEnd: () -> Unit = {},
    stop: () -> Unit = {},
    seekToNearEvent: (List<ProgramEventItem>, RewindDirection) -> Unit = { _, _ -> },
    seekToLive: () -> Unit = {},
    private val onFullscreenChanged: (isFullscreen: Boolean) -> Unit = {},
    private val onTutorialPassed: () -> Unit,
    doubleTapRewind: (RewindDirection) -> Unit
) {
    // Shared orientation helper: the screen locker, the controls callback, the auto-hide timeout
    // and the lifecycle methods all drive this one instance.
    val screenOnHolder = OrientationHelper(activity)
    private val bandwidthInfoHolder =
        PlayerBandwidthInfoViewHolder(rootView.findViewById(R.id.playerInfoContainer))
    private val doubleTapRewindHolder =
        DoubleTapRewindHolder(rootView.findViewById(R.id.doubleTapRewindContainer), doubleTapRewind)
    // Runs while the properties are being set up, so it may only use constructor properties such
    // as rootView, activity and router, never holders declared further down.
    private val adHolder: AdWebPlayerHolder? = createAdHolder(withAd)
    private val surfaceHolder = SurfaceLayoutController(
        rootView.findViewById(R.id.surfaceContainer),
        rootView.findViewById(R.id.surface)
    )
    private val playerLoading = rootView.findViewById<AppCompatProgressBar>(R.id.playerLoading)
    private val bufferingLabelHolder =
        BufferingLabelHolder(rootView.findViewById(R.id.bufferingLabel))
    private val tutorialButton = rootView.findViewById<Button>(R.id.tutorial_button_go)
    // The first callback locks landscape. The second releases orientation only when the screen did
    // not start with controls, so a screen that starts with controls keeps its current
    // orientation.
    private val screenLocker =
        ScreenLockHelper(activity, {
            screenOnHolder.lockLandscape()
        }, {
            if (startWithControls.not()) {
                screenOnHolder.unlockOrientation()
            }
        }, ::showToast)
    private val relatedContentHolder: RelatedContentHolder = RelatedContentHolder(rootView,
        switchToRelatedContent, expandRelated, collapseRelated, onScrolledToItem, onScrollNearToEnd)
    // The interaction callback cancels any touch in progress on the related list when interaction
    // ends (false), then always forwards the flag to updateUserInteracting.
    private val systemUiHolder = PlayerTouchHolder(
        rootView,
        showControls,
        hideControls,
        { collapseRelated() },
        changeBrightnessBy,
        changeVolumeBy,
        unlockScreen,
        { if (!it) relatedContentHolder.cancelTouch(); updateUserInteracting(it) },
        ::showToast,
        switchToNextContent,
        switchToPreviousContent,
        relatedContentHolder::onScroll,
        doubleTapRewindHolder::onDoubleTap
    )
    private val toolbarHolder = PlayerToolbarHolder(
        rootView.findViewById(R.id.playerToolbar),
        toolbarFlag,
        switchScale,
        { showOptions() },
        { navigateOnBack(it) })

    private val previewImage: BaseImageView = rootView.findViewById(R.id.preview)
    private val controlsAnimator = ControlsAnimator(rootView.findViewById(R.id.overlayContainer))
    // The trailing lambda reads controlsVisible when it runs, not when it is created. With visible
    // controls it returns the orientation to auto; otherwise it forces a landscape lock.
    private val controls = PlayerControlsHolder(
        rootView,
        togglePlayPause,
        onRewindPressed,
        onRewindReleased,
        onSeekPressedOnPositionMs,
        onSeekReleased,
        stop,
        seekToNearEvent,
        seekToLive,
        startWithControls
    ) {
        // controlsVisible can already be true here when startWithControls is set, even if
        // applyControlsVisibility was last called with false, because that method ORs the two
        // flags.
        if (controlsVisible)
            screenOnHolder.unlockToAuto()
        else
            screenOnHolder.forceLandscapeLock()
    }
    private val blockingOverlayHolder = PlayerBlockingHolder(
        rootView.findViewById(R.id.blockingOverlay),
        rootView.findViewById(R.id.blockingOverlayMessage),
        rootView.findViewById(R.id.blockingOverlayButton),
        startPlaying
    )
    // The selector returns a value only while the controls are Hidden. For any other ControlsState
    // it yields null, which the progress holder receives in place of a brightness value.
    private val brightnessHolder = PlayerProgressHolder(
        rootView.findViewById(R.id.brightnessContainer),
        rootView.findViewById(R.id.brightnessProgress),
        rootView.findViewById(R.id.brightnessPercent),
        { (it as? ControlsState.Hidden)?.showBrightnessValue }
    )
    private val volumeHolder = PlayerProgressHolder(
        rootView.findViewById(R.id.volumeContainer),
        rootView.findViewById(R.id.volumeProgress),
        rootView.findViewById(R.id.volumePercent),
        { (it as? ControlsState.Hidden)?.showVolumeValue }
    )

    // Set in init before anything reads it, because applyControlsVisibility dereferences it on its
    // first call.
    private lateinit var controllerState: PlayerControllerState
    private var controlsVisible = false
    // Keeps the last toast shown so showToast can cancel it and never stack messages.
    private var currentToast: Toast? = null

    // Kotlin runs this after every property initializer above, so all holders exist before
    // applyControlsVisibility touches them.
    init {
        // Must come before the applyControlsVisibility call below. Without it the lateinit read in
        // that method would throw UninitializedPropertyAccessException.
        controllerState = PlayerControllerState.Initial
        controlsVisible = startWithControls
        applyControlsVisibility(startWithControls)
        if (startWithControls) {
            // When the screen starts with controls, landscape is locked two seconds after
            // construction. rootView.postDelayed posts this to the view's message queue.
            rootView.postDelayed({ onAutoHideTimeout() }, 2_000)
        }

        tutorialButton.setOnClickListener(::onTutorialButtonClick)
    }

    private fun onAutoHideTimeout() {
        screenOnHolder.lockLandscape()
    }

    private fun onTutorialButtonClick(view: View) {
        onTutorialPassed()
    }

    // Shows the ad container only when withAd is true, and creates the AdWebPlayerHolder only
    // then. The ad layout is inflated into the container first, so adWebView and ad_player_loading
    // can be found under rootView.
    private fun createAdHolder(withAd: Boolean): AdWebPlayerHolder? {
        val containerId = R.id.advertisementContainer
        rootView.findViewById<FrameLayout>(containerId).setVisible(withAd)
        return if (withAd) {
            activity.layoutInflater.inflate(
                R.layout.view_ad_player,
                rootView.findViewById<FrameLayout>(containerId)
            )
            AdWebPlayerHolder(
                router = router,
                webView = rootView.findViewById(R.id.adWebView),
                container = rootView.findViewById(R.id.ad_player_loading),
                showOnActive = false
            )
        } else {
            null
        }
    }

    // The default arguments come from content. With content null, title and subtitle are "" and
    // image is null, so the preview is cleared. The holders are updated in sequence on every call,
    // so each call must carry the complete state, not a delta.
    fun updateState(
        state: PlayerControllerState,
        content: PlayableContent?,
        relatedContent: RelatedState = RelatedState.Empty,
        timeShiftEvents: List<ProgramEventItem> = emptyList(),
        currentTimeShiftEvent: ProgramEventItem? = null,
        toolbarTitle: String = content?.title ?: "",
        toolbarSubtitle: String = content?.subtitle ?: "",
        navigationButtonMode: NavigationButtonMode = NavigationButtonMode.CLOSE,
        image: Image? = content?.preview
    ) {
        this.controllerState = state
        controlsAnimator.updateState(state, relatedContent)
        val controlsVisibilityState = state.controlsState
        // The spinner shows only for Initial and Loading. For example, Advertising hides it even
        // before the ad loads.
        playerLoading.setVisible(state is PlayerControllerState.Initial || state is PlayerControllerState.Loading)
        val isIviPlayer =
            (state as? PlayerControllerState.Playback)?.isIviPlayer == true
        // The ivi container and the surface binding are opposites: the third argument tells the
        // surface controller to be active only when the playback is not an ivi player.
        rootView.findViewById<FrameLayout>(R.id.iviContainer).setVisible(isIviPlayer)
        surfaceHolder.bind(
            state.surfaceCallbacks,
            (state as? PlayerControllerState.Playback)?.playback,
            isIviPlayer.not()
        )
        showOrUpdateOptionsDialog(controlsVisibilityState as? ControlsState.VisibleControls.OptionsControls.OptionsOnlyControls)
        // Any state other than Advertising resets the ad holder to Idle(true), so the ad player is
        // idled as soon as the controller leaves Advertising.
        adHolder?.setState((state as? PlayerControllerState.Advertising)?.adState ?: AdPlayerState.Idle(true))
        screenLocker.onPlayerStateChanged(state)
        screenOnHolder.onControllerStateChanged(state)
        controls.bindState(
            state,
            timeShiftEvents,
            currentTimeShiftEvent
        )
        previewImage.setImageSource(image)
        bufferingLabelHolder.update((state as? PlayerControllerState.Playback)?.playback)
        blockingOverlayHolder.bind(state)
        relatedContentHolder.updateContent(state, content, relatedContent)
        systemUiHolder.applyState(state)
        toolbarHolder.update(
            state,
            toolbarTitle,
            toolbarSubtitle,
            navigationButtonMode
        )
        volumeHolder.bind(state.controlsState)
        brightnessHolder.bind(state.controlsState)
        updateKeepScreenOn(state)
        updateSecureFlag(state)

        doubleTapRewindHolder.updateState(state)
        bandwidthInfoHolder.updateState(state)
    }

    // A null argument, or options of an unmatched type, falls through to the else branch. Each
    // sheet is keyed by its stateClass, and dismissing any of them calls hideControls.
    private fun showOrUpdateOptionsDialog(optionsControls: ControlsState.VisibleControls.OptionsControls.OptionsOnlyControls?) {
        val state = optionsControls?.optionsState
        when (state) {
            is PlaybackOptionsState.GridState -> {
                // For the grid sheet, hideControls also runs from the holder's own callback,
                // besides onDismiss.
                dialogsHolder.showOrUpdateBottomSheet(
                    state = state,
                    layoutRes = R.layout.bottom_bar_grid,
                    themeRes = 0,
                    stateClass = PlaybackOptionsState.GridState::class,
                    onDismiss = hideControls,
                    skipCollapsedState = false,
                    createHolder = {
                        GridBottomBarViewHolder(it) {
                            hideControls()
                        }
                    }
                )
            }
            is PlaybackOptionsState.SelectableState -> {
                dialogsHolder.showOrUpdateBottomSheet(
                    state = state,
                    layoutRes = R.layout.bottom_bar_selectable,
                    themeRes = 0,
                    stateClass = PlaybackOptionsState.SelectableState::class,
                    onDismiss = hideControls,
                    skipCollapsedState = false,
                    createHolder = { SelectableBottomBarHolder(it) }
                )
            }
            is PlaybackOptionsState.QualityOptionsList -> {
                dialogsHolder.showOrUpdateBottomSheet(
                    state = state,
                    layoutRes = R.layout.bottom_bar_quality,
                    themeRes = 0,
                    stateClass = PlaybackOptionsState.QualityOptionsList::class,
                    onDismiss = hideControls,
                    skipCollapsedState = false,
                    createHolder = { QualityBottomBarHolder(it) }
                )
            }
            else -> {
                // Closes the current dialog only when it shows playback options, so other dialogs
                // held by dialogsHolder stay open.
                if (dialogsHolder.state is PlaybackOptionsState) {
                    dialogsHolder.dismissCurrent()
                }
            }
        }
    }

    // The screen stays awake during Playback and Advertising. Every other state clears the flag,
    // so loading or error screens let the device sleep.
    private fun updateKeepScreenOn(state: PlayerControllerState) {
        if (state is PlayerControllerState.Playback || state is PlayerControllerState.Advertising) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun updateSecureFlag(state: PlayerControllerState) {
        // FLAG_SECURE blocks screenshots and non-secure displays while it is set. It applies only
        // to Playback marked isSecure, and any other state removes it.
        if ((state as? PlayerControllerState.Playback)?.isSecure == true) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // 1234 is the request code used when asking for the overlay permission
        return if (requestCode == 1234 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            Settings.canDrawOverlays(activity)
        ) {
            // showHud runs one second later, not at once. The method returns true so the caller
            // knows this result was handled here.
            ThreadUtils.runDelayed({ onOverlayPermissionGranted() }, TimeUnit.MILLISECONDS, 1000)
            true
        } else {
            false
        }
    }

    fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Keys are handled only during Playback with a playback object. Returning false lets the
        // activity process the key in its normal way.
        val player = (controllerState as? PlayerControllerState.Playback)?.playback ?: return false
        if (controlsVisible) {
            val controlsState = controllerState.controlsState as? ControlsState.Hidden
            // Volume keys are consumed unless the controls are Hidden and locked. For example,
            // Hidden with isLocked true returns false, and the system handles volume.
            if (controlsState == null || controlsState.isLocked.not()) {
                when (keyCode) {
                    KeyEvent.KEYCODE_VOLUME_UP -> {
                        val isPlaying =
                            (controllerState as? PlayerControllerState.Playback)?.playback != null
                        if (isPlaying) {
                            // The volume step is one unit per key press. Up passes 1 and down
                            // passes -1 to changeVolumeByValue.
                            changeVolumeByValue(1)
                            return true
                        }
                    }
                    KeyEvent.KEYCODE_VOLUME_DOWN -> {
                        val isPlaying =
                            (controllerState as? PlayerControllerState.Playback)?.playback != null
                        if (isPlaying) {
                            changeVolumeByValue(-1)
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    fun onPause() {
        adHolder?.resume()
        screenOnHolder.onResume()
    }

    fun onResume() {
        adHolder?.pauseOrStop()
        screenOnHolder.onPause()
    }

    private fun onOverlayPermissionGranted() {
        showHud()
    }

    // Before Android M, or when the permission is already granted, the HUD appears at once.
    // Otherwise the settings request uses the same 1234 code that onActivityResult checks, so the
    // HUD appears only after that result comes back.
    fun checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(activity)) {
                OverlayPermissionHelper.requestOverlayPermission(activity, 1234)
            } else {
                showHud()
            }
        } else {
            showHud()
        }
    }

    fun showToast(text: String, length: Int) {
        currentToast?.cancel()
        Toast.makeText(activity, text, length).apply { show() }.also {
            currentToast = it
        }
    }

    // The stored flag is the OR of startWithControls and isVisible. With startWithControls true, a
    // call with false still stores true and reports fullscreen true, while the remaining holders
    // receive the raw isVisible.
    fun applyControlsVisibility(isVisible: Boolean) {
        controlsVisible = startWithControls || isVisible
        onFullscreenChanged(controlsVisible)
        setOverridingSystemBrightness(isVisible)
        // Every holder below receives isVisible, not the combined flag, so the animator, touch
        // layer, controls, related list and bandwidth info follow the caller's request exactly.
        controlsAnimator.updateState(visible = isVisible)
        systemUiHolder.setFullscreen(isVisible)
        controls.setFullscreenState(isVisible)
        relatedContentHolder.updateContent(relatedVisible = isVisible)
        bandwidthInfoHolder.setVisible(isVisible)
        // Re-evaluated here so an open options sheet follows the new controls visibility.
        showOrUpdateOptionsDialog(controllerState.controlsState as? ControlsState.VisibleControls.OptionsControls.OptionsOnlyControls)
    }

    companion object
}
