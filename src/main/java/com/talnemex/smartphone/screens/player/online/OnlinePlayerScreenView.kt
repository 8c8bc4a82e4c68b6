/*
 * Binds the presenter's OnlinePlayerScreenState to the player UI inside the activity.
 * setPlayerState stores the latest state, shows or hides the player root, and passes the
 * controller state and content to three holders: player controls, prompts overlay and details
 * list. It also drives an offer/play overlay of its own. User actions in those holders come back
 * as lambdas to the presenter or its playerController, always through presenter?., so an action
 * with no presenter attached does nothing. The stored state is also read by the overlay button and
 * the details visibility check. The activity feeds in configuration changes, key events and
 * activity results through the public methods.
 */
package com.talnemex.smartphone.screens.player.online

import android.content.Intent
import android.content.res.Configuration
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.talnemex.api.UserInfo
import com.talnemex.kotlin.extensions.view.isVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.downloads.DownloadQuality
import com.talnemex.smartphone.features.downloads.preferences.DownloadQualityIsSetPreference
import com.talnemex.smartphone.features.downloads.preferences.DownloadQualityPreference
import com.talnemex.smartphone.screens.main.MainScreenActivity
import com.talnemex.smartphone.screens.player.holders.PlayerUiHolder
import com.talnemex.smartphone.screens.player.state.OnlinePlayerScreenState
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.smartphone.screens.player.state.ScreenStatus
import com.talnemex.utils.EulaAcceptedSetting
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.contract.ContentContract
import com.talnemex.v3.holders.PlayerAccessibilityOverlayHolder
import com.talnemex.v3.holders.PlayerContentDetailsHolder
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.view.PinCodeValidatorView

/**
 * The online player of the main screen: drives the player UI included in the activity's layout
 * under onlinePlayerScreen, shown while the presenter's screen status is not HIDDEN.
 */
class OnlinePlayerScreenView(
    private val activity: FragmentActivity,
    private val router: Router,
    isWebViewSupported: Boolean,
    private val isAuthEnabled: Boolean,
    fragmentManager: FragmentManager
) : MvpView<OnlinePlayerScreenPresenter>(), OnlinePlayerView {

    /**
     * The root of the player layout. Its visibility is what the isVisible checks below treat as
     * "player shown", and the overlay views are looked up inside it.
     */
    private val playerView: View = activity.findViewById(R.id.onlinePlayerScreen)

    /**
     * Passed to both the player UI holder and the details holder, so their dialogs go through the
     * same holder.
     */
    private val dialogsHolder = ScreenDialogsHolder(activity, activity)

    /**
     * Set by observeDownloadQuality and called after a quality is picked in
     * showDownloadQualityDialog. While null, a pick is still saved but no observer hears of it.
     */
    private var downloadQualityObserver: ((DownloadQuality) -> Unit)? = null

    /**
     * The last state given to setPlayerState, or null before the first one and after resetView.
     * The overlay button listener and updateDetailsVisibility read it, so both see only the latest
     * state.
     */
    private var state: OnlinePlayerScreenState? = null
    /**
     * Status from the previous setPlayerState call, kept so the activity's setMinimized runs only
     * when the status changes. resetView does not clear it, so after a reset a state with the same
     * status does not call setMinimized again.
     */
    private var previousStatus: ScreenStatus? = null

    override val navigation: Router get() = router

    override val contract: ContentContract = PinCodeValidatorView(fragmentManager)

    // Ads play in a web view, so they are enabled only where one is supported.
    private val playerUiHolder = PlayerUiHolder(
        activity = activity,
        rootView = playerView,
        dialogsHolder = dialogsHolder,
        router = router,
        changeVolumeByValue = { presenter?.playerController?.adjustVolumeSteps(it) },
        hideControls = { presenter?.playerController?.hideControlsImmediately() },
        toolbarFlag = true,
        showHud = { presenter?.playerController?.openHud() },
        showControls = { presenter?.playerController?.showPlaybackControls() },
        setOverridingSystemBrightness = { presenter?.playerController?.setBrightnessOverride(it) },
        updateUserInteracting = { presenter?.playerController?.setControlsVisible(it) },
        unlockScreen = { presenter?.playerController?.showPlaybackControls() },
        navigateOnBack = { presenter?.onNavigationButtonClick() },
        withAd = isWebViewSupported,
        changeBrightnessBy = { presenter?.playerController?.onBrightnessChanged(it) },
        changeVolumeBy = { presenter?.playerController?.adjustVolume(it) },
        switchScale = { scale -> scale?.let { presenter?.playerController?.setScaleType(it) } },
        showOptions = { presenter?.playerController?.showOptions() },
        // Starting goes through the presenter, which plays only content the user may watch.
        startPlaying = { presenter?.playWithPinCheckIfNeeded() },
        togglePlayPause = { presenter?.playerController?.togglePlayPause() },
        onRewindPressed = { presenter?.playerController?.startRewind(it) },
        onRewindReleased = { presenter?.playerController?.stopRewind() },
        onSeekPressedOnPositionMs = { presenter?.playerController?.seekTo(it) },
        onSeekReleased = { presenter?.playerController?.resetRewindSeek() },
        switchToRelatedContent = { presenter?.switchToRelatedContent(it) },
        switchToNextContent = { presenter?.switchToNextContent() },
        switchToPreviousContent = { presenter?.switchToPreviousContent() },
        expandRelated = { presenter?.playerController?.showRelatedIfPlayback() },
        collapseRelated = { presenter?.playerController?.hideRelated() },
        onScrolledToItem = { position, total -> presenter?.setProgress(position, total) },
        onScrollNearToEnd = { presenter?.loadMoreRelatedContent() },
        stop = { presenter?.playerController?.stopPlayback() },
        seekToNearEvent = { events, direction -> presenter?.showRewindOptions(events, direction) },
        onFullscreenChanged = { presenter?.setFullscreen(it) },
        onTutorialPassed = { presenter?.playerController?.markTutorialShown() },
        doubleTapRewind = { presenter?.playerController?.rewind(it) }
    )

    // The prompts over the player (adult check, terms, reminder); the presenter's onPause and onResume
    // set and clear the profile's adult flag.
    private val accessibilityHolder = PlayerAccessibilityOverlayHolder(
        playerRoot = playerView,
        router = router,
        onAdultCheckAccepted = { presenter?.onPause() },
        onAdultCheckDeclined = { presenter?.onResume() },
        ouEulaAccepted = { EulaAcceptedSetting.value = true },
        play = { presenter?.playWithPinCheckIfNeeded() },
        onReminderClick = { it?.let { presenter?.playEvent(it) } },
        goToProducts = { presenter?.goToContentProducts() },
        goToRents = { presenter?.goToContentRents() },
        goToPurchases = { presenter?.goToContentPurchases() },
        goToSeasonsPurchaseOptions = { presenter?.goToSeasonsPurchaseOptions() }
    )

    // The content details below the player (portrait only), with their actions on the presenter.
    private val detailsScroll: View = activity.findViewById(R.id.playerDetailsScroll)
    /**
     * setPlayerState gives it the content state only while the player is shown and null otherwise;
     * resetView also clears it with null.
     */
    private val detailsHolder = PlayerContentDetailsHolder(
        detailsContainer = activity.findViewById(R.id.playerDetailsContainer),
        router = router,
        addToBookmarks = { presenter?.addToFavorites() },
        removeFromBookmarks = { presenter?.removeFromFavorites() },
        voteUp = { presenter?.like() },
        voteDown = { presenter?.showEpisodes() },
        onEpisodeClick = { presenter?.switchToRelatedContent(it) },
        onEventClick = { presenter?.onEventClicked(it.info) },
        onIconClick = { presenter?.playEvent(it) },
        onTrailerClick = { router.showTrailer(it) },
        onMovieDownloadClick = { presenter?.downloadMovie(it) },
        onPauseMovieDownloadClick = { presenter?.pauseMovieDownload(it) },
        onResumeMovieDownloadClick = { presenter?.resumeMovieDownload(it) },
        onDeleteMovieDownloadClick = { presenter?.deleteMovieDownload(it) },
        onRenewMovieDownloadClick = { presenter?.renewMovieDownload(it) },
        onDownloadSeriesClick = { router.showSeriesDownloadMode(it.id) },
        goToProducts = { presenter?.goToContentProducts() },
        goToRents = { presenter?.goToContentRents() },
        goToPurchases = { presenter?.goToContentPurchases() },
        goToSeasonsPurchaseOptions = { presenter?.goToSeasonsPurchaseOptions() },
        onProductClick = { presenter?.showProductDetails(it) },
        onProductPriceClick = { presenter?.showProductDetails(it) },
        onRentClick = { presenter?.showRentDetails(it) },
        // read when each content's details are built, so a sign-in on this screen counts
        isAuthorized = { UserInfo.isAuthorized },
        dialogsHolder = dialogsHolder
    )

    /**
     * One overlay over the player, used both by bindOffer (message plus an optional action button)
     * and by bindPlay (play button only).
     */
    private val offerContainer: View = playerView.findViewById(R.id.blockingOverlay)
    private val offerMessage: TextView = playerView.findViewById(R.id.blockingOverlayMessage)
    private val offerButton: Button = playerView.findViewById(R.id.blockingOverlayButton)

    init {
        // One listener serves both uses of the overlay: the offer of content that may not be
        // watched yet, the retry of a blocked playback and the start of content not yet playing.
        offerButton.setOnClickListener {
            // With a null state every check here fails and a click does nothing. Example: an idle
            // controller with a blocking type set replays through the presenter, while an idle
            // controller with no blocking type plays only if isPending also holds.
            when (state?.contentWithAvailabilityState?.watchAvailability) {
                is WatchAvailabilityState.WithPurchases.AuthRequired -> router.showSignIn()
                is WatchAvailabilityState.WithPurchases.PurchaseRequired,
                is WatchAvailabilityState.UnpaidSubscription -> presenter?.goToContentProducts()
                else -> if ((state?.controllerState as? PlayerControllerState.Idle)?.blockingType != null ||
                    state?.let(::isPending) == true
                ) {
                    // The retry and the first start go through the same presenter call that the
                    // player's own start action uses.
                    presenter?.playWithPinCheckIfNeeded()
                }
            }
        }
    }

    /**
     * Paired with onPresenterDetached: the player UI holder gets onPause here, after the base
     * class's handling, and onResume there, before it.
     */
    override fun onViewReady() {
        super.onViewReady()
        playerUiHolder.onPause()
    }

    override fun onPresenterDetached() {
        playerUiHolder.onResume()
        super.onPresenterDetached()
    }

    /**
     * Only ORIENTATION_LANDSCAPE counts, so portrait, square and undefined orientations all give
     * false.
     */
    fun isLandscape(config: Configuration): Boolean =
        config.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Controls go fullscreen only in landscape while the player is shown.
     */
    fun updateConfiguration(config: Configuration) {
        playerUiHolder.applyControlsVisibility(isLandscape(config) && playerView.isVisible)
        // Details visibility depends on orientation too, so it is recomputed on every
        // configuration change.
        updateDetailsVisibility(config)
    }

    /**
     * Details show only outside landscape, with the player shown and the status NORMAL. A
     * MINIMIZED status, or a null state before the first setPlayerState or after resetView, hides
     * them.
     */
    private fun updateDetailsVisibility(config: Configuration) {
        detailsScroll.isVisible = !isLandscape(config) && playerView.isVisible &&
            state?.screenStatus == ScreenStatus.NORMAL
    }

    /**
     * Returns the player UI holder's answer, so the activity learns whether the result was handled
     * there.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        playerUiHolder.onActivityResult(requestCode, resultCode, data)

    /**
     * Keys reach the player only while it is shown.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean =
        playerView.isVisible && playerUiHolder.onKeyDown(keyCode, event)

    /**
     * Moves the player along with the drawer; slideOffset runs from 0 (closed) to 1 (open).
     */
    fun updatePlayerSize(slideOffset: Float, left: Int, width: Int) {
        // Example: left 0, width 300 and slideOffset 0.5 move the player 150 px; at 0 it is back
        // in place, and at 1 it is shifted by the full left plus width.
        playerView.translationX = (left + width) * slideOffset
    }

    /**
     * Only the details holder is told about the reset. The player UI and prompt holders are not
     * called here, and previousStatus keeps its value.
     */
    override fun resetView() {
        state = null
        playerView.isVisible = false
        detailsScroll.isVisible = false
        detailsHolder.updateState(null)
    }

    override fun setPlayerState(state: OnlinePlayerScreenState) {
        this.state = state
        val contentState = state.contentWithAvailabilityState
        // Any status but HIDDEN shows the player, so MINIMIZED still shows it as a mini-player.
        val visible = state.screenStatus != ScreenStatus.HIDDEN
        // Read before the visibility changes, so the hidden-to-shown change can be detected
        // further down.
        val wasVisible = playerView.isVisible
        playerView.isVisible = visible
        // The drawer stays locked only while the player is expanded.
        if (state.screenStatus != previousStatus) {
            (activity as? MainScreenActivity)?.setMinimized(state.screenStatus != ScreenStatus.NORMAL)
        }
        // Updated on every call, whether or not setMinimized ran.
        previousStatus = state.screenStatus
        val content = contentState.playableContentInfo?.content
        // Time-shift events come only from channel content. For other content, or a channel with
        // no item, the list is empty.
        val timeShiftEvents = (contentState.content as? PlayerContent.Channel)?.item?.timeShiftEvents.orEmpty()
        playerUiHolder.updateState(
            state = state.controllerState,
            content = content,
            relatedContent = state.relatedContent,
            timeShiftEvents = timeShiftEvents,
            navigationButtonMode = state.navigationButtonMode
        )
        // The prompts overlay treats the player as maximized only for NORMAL, not for MINIMIZED.
        accessibilityHolder.isMaximized = state.screenStatus == ScreenStatus.NORMAL
        accessibilityHolder.updateState(state.controllerState, contentState)
        // bindPlay runs after bindOffer, so when both apply, the play button with its message
        // hidden is what remains.
        bindOffer(contentState.watchAvailability)
        if (isPending(state)) bindPlay()
        // A hidden player passes null, which the details holder gets just as it does from
        // resetView.
        detailsHolder.updateState(contentState.takeIf { visible })
        // The full configuration is applied only when the player goes from hidden to shown,
        // because the controls' visibility depends on the player being shown.
        if (visible && !wasVisible) {
            updateConfiguration(activity.resources.configuration)
        }
        // Run on every call because the status can move between NORMAL and MINIMIZED with no
        // configuration change.
        updateDetailsVisibility(activity.resources.configuration)
    }

    /**
     * Content that needs a sign-in, a purchase or a paid subscription shows the offer over the
     * player instead of the stream.
     */
    private fun bindOffer(availability: WatchAvailabilityState) {
        // Pairs a message resource with an optional button resource. Statuses not listed return
        // before the overlay is touched. Example: AuthRequired with sign-in disabled gives the
        // subscribe message and no button.
        val offer = when (availability) {
            // Without sign-in support there is nothing to offer but the message.
            is WatchAvailabilityState.WithPurchases.AuthRequired ->
                R.string.player_err_subscribe to (if (isAuthEnabled) R.string.sign_in_item else null)
            is WatchAvailabilityState.WithPurchases.PurchaseRequired,
            is WatchAvailabilityState.UnpaidSubscription ->
                R.string.player_err_subscribe to R.string.action_subscribe
            is WatchAvailabilityState.Unavailable,
            is WatchAvailabilityState.RestrictedForPlatform,
            is WatchAvailabilityState.BlockedByAgeRestriction ->
                R.string.content_unavailable to null
            else -> null
        } ?: return
        offerContainer.isVisible = true
        offerMessage.isVisible = true
        // Unavailable's own message takes priority; when it is null, or for the other statuses,
        // the resource text of the pair is shown.
        offerMessage.setText((availability as? WatchAvailabilityState.Unavailable)?.message
            ?: activity.getString(offer.first))
        // The button is shown only when the pair names a button text.
        offerButton.isVisible = offer.second != null
        offer.second?.let { offerButton.setText(it) }
    }

    /**
     * Content that may be watched but is not started (details opened without autoplay): the
     * overlay offers to play it, which asks the PIN first where one is needed.
     */
    private fun isPending(state: OnlinePlayerScreenState): Boolean =
        state.contentWithAvailabilityState.watchAvailability is WatchAvailabilityState.ActivePlaybackState &&
            state.contentWithAvailabilityState.playableContentInfo?.content != null &&
            (state.controllerState as? PlayerControllerState.Idle)?.let { it.blockingType == null } == true

    /**
     * Reuses the offer overlay with the message hidden. A click then goes through the init
     * listener's isPending branch and plays the content.
     */
    private fun bindPlay() {
        offerContainer.isVisible = true
        offerMessage.isVisible = false
        offerButton.isVisible = true
        offerButton.setText(R.string.player_play)
    }

    /**
     * Only one observer is kept; a later call replaces the earlier one.
     */
    override fun observeDownloadQuality(observer: (DownloadQuality) -> Unit) {
        downloadQualityObserver = observer
    }

    override fun showToast(text: String, duration: Int) {
        playerUiHolder.showToast(text, duration)
    }

    /**
     * Messages always use a long toast through the player UI holder, unlike showToast, which takes
     * the duration from the caller.
     */
    override fun showMessage(message: String) {
        playerUiHolder.showToast(message, Toast.LENGTH_LONG)
    }

    /**
     * Does nothing when there is no presenter, no controller, or canPlay is false.
     */
    override fun resumePlayback() {
        presenter?.playerController?.let { if (it.canPlay()) it.togglePlayPause() }
    }

    override fun checkOverlayPermission() {
        playerUiHolder.checkOverlayPermission()
    }

    /**
     * A short toast through the player UI holder, like the other messages here.
     */
    override fun showDownloadStarted() {
        playerUiHolder.showToast(activity.getString(R.string.the_download_will_be_started), Toast.LENGTH_SHORT)
    }

    /**
     * Lists every DownloadQuality in declaration order, so which indexes the same array. A pick
     * saves the quality, marks it as chosen, tells the observer, then calls onSelected. A dialog
     * closed without a pick does none of these.
     */
    override fun showDownloadQualityDialog(onSelected: () -> Unit) {
        val qualities = DownloadQuality.values()
        AlertDialog.Builder(activity)
            .setItems(qualities.map { activity.getString(it.titleRes) }.toTypedArray()) { _, which ->
                val quality = qualities[which]
                DownloadQualityPreference.value = quality
                DownloadQualityIsSetPreference.value = true
                downloadQualityObserver?.invoke(quality)
                onSelected()
            }
            .show()
    }
}
