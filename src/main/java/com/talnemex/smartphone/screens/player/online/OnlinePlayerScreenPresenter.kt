/*
 * Drives the online player screen, turning a content identity into playback, screen layout, and
 * purchase, download, vote and favorite actions. loadContent passes the identity to
 * observeContent, whose emissions reach setContent once the view is attached. setContent then
 * hands the playable content to playerController and rebuilds the view state. Player state comes
 * back through observeState into playerControllerState and observeContent, and related items come
 * from relatedContentFlow into relatedContent. Each change ends in updateUiState, which merges
 * contentState, screenStatus, playerControllerState and relatedContent into one
 * OnlinePlayerScreenState; currentIdentity marks content that should start by itself once it
 * becomes playable.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.analytics.AnalyticEventFactory
import com.talnemex.analytics.AnalyticsTracker
import com.talnemex.analytics.ResourceType
import com.talnemex.app.TvApplication
import com.talnemex.cache.ProfileCache
import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.eventbasedplayer.state.RewindDirection
import com.talnemex.features.player.related.RelatedContentContext
import com.talnemex.features.player.related.RelatedContentSwitcher
import com.talnemex.difflist.ItemKey
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.libcommonutils.AnalyticsHelper
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.downloads.DownloadMessageBus
import com.talnemex.smartphone.features.downloads.preferences.DownloadQualityIsSetPreference
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.player.PlayerController
import com.talnemex.smartphone.features.related.RelatedContentFlow
import com.talnemex.smartphone.features.related.RelatedState
import com.talnemex.smartphone.options.ContentWithAvailabilityState
import com.talnemex.smartphone.options.OptionItem
import com.talnemex.smartphone.screens.player.state.NavigationButtonMode
import com.talnemex.smartphone.screens.player.state.OnlinePlayerScreenState
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.smartphone.screens.player.state.ScreenStatus
import com.talnemex.utils.HomeScreenLinkCreator
import com.talnemex.utils.PlayerPreferences
import com.talnemex.v3.entities.ChannelsFavoritesManager
import com.talnemex.v3.entities.MoviesVotesManager
import com.talnemex.v3.entities.MoviesFavoritesManager
import com.talnemex.v3.entities.SeriesVotesManager
import com.talnemex.v3.entities.stream.StreamLoader
import com.talnemex.v3.interactors.AddReminderInteractor
import com.talnemex.v3.interactors.DeleteReminderInteractor
import com.talnemex.v3.interactors.ObserveContentWithAvailabilityState
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.HasContentIdentity
import com.talnemex.v3.items.SeriesDetailsWithDownloads
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.presenter.PinCodeValidatorPresenter

import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.flow.collect

/**
 * The identity argument seeds observeContent, so content can be observed before any loadContent
 * call.
 */
class OnlinePlayerScreenPresenter(
    identity: ContentIdentity?,
    fullScreen: Boolean
) : MvpPresenter<OnlinePlayerView>(),
    OnlinePlayerActions {
    /**
     * Set from the openCatchup flag in loadContent; together with Event content it selects the
     * BACK navigation mode.
     */
    private var miniPlayerAllowed = false
    /**
     * Identity waiting to autoplay: setContent and clearPendingContent start it once matching
     * content is Active and needs no PIN, and it is reset to null once playback is started from
     * here.
     */
    private var currentIdentity: ContentIdentity? = null

    /**
     * Shown only while getContentTitle finds a share value for the current content.
     */
    private val shareOption = OptionItem.WithIcon(
        TvApplication.AppContextHolder.get().getString(R.string.menu_share),
        onClick = ::showShareDialog,
        icon = R.drawable.ic_share
    )

    /**
     * Shown only when isFavoriteState returns false; for content types where it returns null,
     * neither favorites option appears.
     */
    private val favoritesOption = OptionItem.WithIcon(
        TvApplication.AppContextHolder.get().getString(R.string.favorites_add),
        onClick = { addToFavorites() },
        icon = R.drawable.ic_favorites_add
    )

    private val removeFromFavoritesOption = OptionItem.WithIcon(
        TvApplication.AppContextHolder.get().getString(R.string.favorites_remove),
        onClick = { removeFromFavorites() },
        icon = R.drawable.ic_favorites_remove
    )

    /**
     * Offered only for channel content, since addShortcutToHomeScreen reads channel info.
     */
    private val homeScreenOption = OptionItem.WithIcon(
        TvApplication.AppContextHolder.get().getString(R.string.to_home_screen),
        onClick = ::addShortcutToHomeScreen,
        icon = R.drawable.ic_home_screen
    )

    private val relatedContentFlow = RelatedContentFlow()

    /**
     * Latest related-content state collected from relatedContentFlow; switchContentByOffset can
     * only step through it when it is RelatedState.Content.
     */
    private var relatedContent: RelatedState = RelatedState.Empty

    /**
     * additionalOptions is a lambda, so the option list is rebuilt from the current contentState
     * each time the controller asks for it, not fixed at construction.
     */
    override val playerController: PlayerController = PlayerController(
        taskExecutor,
        { content: PlayableContent, withPreload: Boolean ->
            StreamLoader.resetCache()
            // The StreamLoader cache is reset and the no-cache loader is used, so each load
            // fetches a fresh stream for the content.
            streamLoader.loadByContentNoCache(content, withPreload).await()
        },
        StreamPlaybackListBuilder,
        isCompleted = { false },
        onPlaybackComplete = ::onPlaybackCompleted,
        switchToNext = ::switchToNextContent,
        switchToPrevious = ::switchToPreviousContent,
        hudAllowed = true,
        chromecastEnabled = true,
        adsDisabled = false,
        additionalOptions = {
            listOfNotNull(
                shareOption.takeIf { getContentTitle(contentState.content) != null },
                favoritesOption.takeIf { isFavoriteState() == false },
                removeFromFavoritesOption.takeIf { isFavoriteState() == true },
                homeScreenOption.takeIf { contentState.content is PlayerContent.Channel }
            )
        },
        showHudAfterPermission = { withView { checkOverlayPermission() } },
        showToast = ::showToast
    )

    private val streamLoader: StreamLoader = StreamLoader()
    /**
     * Despite its name this holds an AddReminderInteractor; playEvent uses it to add reminders for
     * FUTURE events.
     */
    private val playlistInteractor: AddReminderInteractor = AddReminderInteractor()
    private val reminderInteractor: DeleteReminderInteractor = DeleteReminderInteractor()
    /**
     * Single source of content state for the screen; setContent, hideProgress and
     * handleBackPressed change what it observes.
     */
    private val observeContent = ObserveContentWithAvailabilityState(identity)
    /**
     * Bound as a child presenter, so PIN prompts run through its contract; every purchase and
     * product navigation below is wrapped in its check.
     */
    private val pinCodeValidator: PinCodeValidatorPresenter =
        bindChildPresenter(PinCodeValidatorPresenter()) { it.contract }

    /**
     * Starts empty and is replaced with a placeholder by loadContent before observeContent emits
     * real data.
     */
    private var contentState: ContentWithAvailabilityState = ContentWithAvailabilityState.empty()
    private var screenStatus: ScreenStatus = ScreenStatus.HIDDEN
    private var playerControllerState: PlayerControllerState = PlayerControllerState.Initial
    /**
     * Mode last pushed to the view, read back by onNavigationButtonClick so a click acts on what
     * the user saw.
     */
    private var navigationButtonMode: NavigationButtonMode = NavigationButtonMode.CLOSE

    /**
     * Moves relative to a related list and reports the target through switchToRelatedContent.
     */
    private val relatedContentSwitcher = RelatedContentSwitcher(::switchToRelatedContent)

    /**
     * Needs channel content with info and a logo; if any of these is null, no shortcut is created.
     */
    private fun addShortcutToHomeScreen() {
        (contentState.content as? PlayerContent.Channel)?.item?.info?.let { info ->
            info.logo?.let { image ->
                HomeScreenLinkCreator.createChannelShortcut(info.id, info.name, image)
            }
        }
    }

    /**
     * Returns type, name and slug for channels, series and movies, and null for anything else,
     * which makes both analytics senders skip the event.
     */
    private fun getCurrentResourceInfo() = when (val content = contentState.content) {
        is PlayerContent.Channel -> Triple(
            ResourceType.CHANNEL,
            content.item.info.name,
            content.item.info.slug
        )

        is PlayerContent.Series -> Triple(
            ResourceType.SERIES,
            content.item.vodInfo.name,
            content.item.vodInfo.slug
        )

        is PlayerContent.Movie -> Triple(
            ResourceType.MOVIE,
            content.item.info.name,
            content.item.info.slug
        )

        else -> null
    }

    /**
     * Picks a seek target from timeshift events, measuring each one as milliseconds since its
     * start, then compares that with the player offset using a 20 s margin.
     */
    private fun findNearestTimeshiftEvent(
        timeshiftEvents: List<ProgramEventItem>,
        playerPosition: Int,
        direction: RewindDirection,
        playerDuration: Int
    ): Int {
        val currentTimestamp = System.currentTimeMillis()
        // Example: events that started 300000, 120000 and 30000 ms ago, with position 100000.
        // Forward takes the first delta below 80000, which is 30000. Backward takes the last delta
        // above 120000, which is 300000, because 120000 is not strictly greater.
        val nearestEventDelta = timeshiftEvents
            .ifEmpty { null }
            ?.map { currentTimestamp - it.startAt.time }
            ?.let {
                if (direction == RewindDirection.FORWARD) it.firstOrNull {
                    // 20 s margin before the current position
                    it < playerPosition - 20000
                } else it.lastOrNull {
                    // 20 s margin after the current position
                    it > playerPosition + 20000
                }
            }

        // A delta at or past playerDuration is discarded. With duration 250000, the backward pick
        // of 300000 falls back to 250000. With no match, forward falls back to 0.
        return nearestEventDelta
            ?.toInt()
            ?.takeIf { it < playerDuration }
            ?: if (direction == RewindDirection.FORWARD) {
                0
            } else {
                playerDuration
            }
    }

    /**
     * Despite the name, returns the share link or share field of each content type; null disables
     * both sharing and the share option.
     */
    private fun getContentTitle(content: PlayerContent<*>?): String? =
        when (content) {
            is PlayerContent.Channel -> content.item.info.share
            is PlayerContent.Movie -> content.item.info.shareLink
            is PlayerContent.Event -> content.item.info.share
            is PlayerContent.Series -> content.item.vodInfo.shareLink
            is PlayerContent.News -> content.item.info.share
            is PlayerContent.Match -> content.item.info.share
            else -> null
        }

    /**
     * Only movies and channels carry a favorite flag; null means favorites do not apply.
     */
    private fun isFavoriteState(): Boolean? {
        return when (val content = contentState.content) {
            is PlayerContent.Movie -> content.item.favorite
            is PlayerContent.Channel -> content.item.favorite
            else -> null
        }
    }

    /**
     * Enables dragging along with the NORMAL status so the player can be pulled back down.
     */
    private fun expandScreen() {
        screenStatus = ScreenStatus.NORMAL
        playerController.setPlayerDrag(true)
        updateUiState()
    }

    /**
     * Changes are applied only when the new state differs from the previous one, so repeated equal
     * emissions do not reset the player or resend analytics.
     */
    private fun setContent(i: ContentWithAvailabilityState) {
        val previous = contentState
        contentState = i

        if (previous != i) {
            relatedContentFlow.setContent(contentState.content)
            updateUiState()
            playerController.setContent(i.playableContentInfo?.content)

            // Autoplay is retried only when availability or the playable info changed, and only
            // for the identity loadContent marked as pending.
            if (previous.watchAvailability != i.watchAvailability ||
                previous.playableContentInfo != i.playableContentInfo
            ) {
                if (currentIdentity == i.playableContentInfo?.content?.contentIdentity) {
                    clearPendingContent()
                }
            }

            AnalyticsTracker.indexContent(i.playableContentInfo?.content)
        }
    }

    /**
     * Acts only for series that have a next episode; playback is toggled if canPlay is true, and
     * the view is asked to open the next episode.
     */
    private fun onPlaybackCompleted() {
        val series = contentState.content as? PlayerContent.Series ?: return
        val episode = series.item?.nextEpisode ?: return

        if (playerController.canPlay()) playerController.togglePlayPause()
        withView(RelatedContentAction(episode))
    }

    private fun setRelatedContent(h: RelatedState) {
        relatedContent = h
        updateUiState()
    }

    /**
     * isSubscription selects a subscription event, otherwise a purchase event; the factory may
     * return null, and then nothing is sent.
     */
    private fun sendAnalyticsEvent(isSubscription: Boolean) {
        val resourceInfo = getCurrentResourceInfo() ?: return
        val (type, name, _) = resourceInfo
        val event = if (isSubscription) {
            AnalyticEventFactory.subscriptionFromContentEvent(type, name)
        } else {
            AnalyticEventFactory.purchaseFromContentEvent(type, name)
        }

        event?.let {
            AnalyticsHelper.sendEvent(it)
        }
    }

    /**
     * Sends a vote event that uses the slug as the resource id; it is skipped for content without
     * resource info.
     */
    private fun sendPlaybackAnalyticsEvent(isFav: Boolean) {
        getCurrentResourceInfo()?.let { (type, _, id) ->
            AnalyticEventFactory.voteEvent(type, id, isFav)
        }?.let {
            AnalyticsHelper.sendEvent(it)
        }
    }

    /**
     * Does nothing when the content has no share value.
     */
    private fun showShareDialog() {
        val contentId = getContentTitle(contentState.content) ?: return
        view?.navigation?.shareText(contentId)
    }

    private fun showToast(toast: String, duration: Int) {
        withView {
            showToast(toast, duration)
        }
    }

    /**
     * Only channels and series can step, and only when related items are loaded and there is
     * playable content. Offset -1 or 1 moves relative to the current id.
     */
    private fun switchContentByOffset(offset: Int) {
        if (contentState.content is PlayerContent.Channel ||
            contentState.content is PlayerContent.Series
        ) {
            val currentRelatedItems = (relatedContent as? RelatedState.Content)?.items
            val content = contentState.playableContentInfo?.content
            if (content != null && currentRelatedItems != null) {
                relatedContentSwitcher.switchRelative(
                    content.contentIdentity.id,
                    currentRelatedItems,
                    offset
                )
            }
        }
    }

    /**
     * Mode priority: BACK for Event content when the mini player is allowed, otherwise CLOSE while
     * there is no playback, otherwise MINIMIZE.
     */
    private fun updateUiState() {
        withView {
            val content = contentState.content
            val state = contentState
            val status = screenStatus
            val controllerState = playerControllerState
            val mode = if (content is PlayerContent.Event && miniPlayerAllowed) {
                NavigationButtonMode.BACK
            } else if ((playerControllerState as? PlayerControllerState.Playback)?.playback == null) {
                NavigationButtonMode.CLOSE
            } else {
                NavigationButtonMode.MINIMIZE
            }
            navigationButtonMode = mode
            setPlayerState(
                OnlinePlayerScreenState(
                    contentWithAvailabilityState = state,
                    screenStatus = status,
                    navigationButtonMode = mode,
                    controllerState = controllerState,
                    relatedContent = relatedContent
                )
            )
        }
    }

    /**
     * Always sends a positive vote analytics event, then toggles an up-vote only for movies and
     * series.
     */
    override fun like() {
        contentState.content?.let { content ->
            sendPlaybackAnalyticsEvent(true)
            if (content is PlayerContent.Movie) {
                runWhenAlive(MoviesVotesManager.toggleVoteUp(content.item.id).toTask())
            } else if (content is PlayerContent.Series) {
                runWhenAlive(SeriesVotesManager.toggleVoteUp(content.item.id).toTask())
            }
        }
    }

    /**
     * The "started" message is shown before the resume call is launched.
     */
    override fun resumeMovieDownload(item: MovieDetailsItem) {
        withView { showDownloadStarted() }
        launchWhenAlive { DownloadsManager.resume(item) }
    }

    /**
     * Opens EST rent options after an optional PIN check; nothing happens without
     * contentToPurchase.
     */
    override fun goToContentPurchases() {
        contentState.playableContentInfo?.contentToPurchase?.let { content ->
            pinCodeValidator.validatePinIfRequiredForSecurity {
                withView {
                    sendAnalyticsEvent(false)
                    navigation.showRentsByContentType(content, PaymentPlan.RentPlan.Type.EST)
                }
            }
        }
    }

    /**
     * Forwards list scroll progress so relatedContentFlow can decide when to page.
     */
    override fun setProgress(position: Int, total: Int) {
        relatedContentFlow.onScrolledToItem(position, total)
    }

    /**
     * The MINIMIZED status is paired with controls shown; expandScreen is its counterpart.
     */
    override fun showControls() {
        screenStatus = ScreenStatus.MINIMIZED
        playerController.showOrHideControls(true)
        updateUiState()
    }

    /**
     * Playback is toggled first when canPlay is true, then the view handles the switch; this is
     * also the callback of relatedContentSwitcher.
     */
    override fun switchToRelatedContent(item: HasContentIdentity) {
        if (playerController.canPlay()) playerController.togglePlayPause()
        withView(RelatedContentAction(item))
    }

    override fun setFullscreen(fullscreen: Boolean) {
        playerController.setControlsVisible(fullscreen)
    }

    override fun switchToPreviousContent() {
        switchContentByOffset(-1)
    }

    override fun expand() {
        expandScreen()
    }

    /**
     * Succeeds only from NORMAL with active playback; otherwise it returns false, so the caller
     * can fall back to another action.
     */
    override fun minimize(): Boolean {
        return if (screenStatus == ScreenStatus.NORMAL &&
            playerControllerState is PlayerControllerState.Playback
        ) {
            showControls()
            true
        } else false
    }

    /**
     * The PIN check runs inside a coroutine tied to the presenter's lifetime.
     */
    override fun showProductDetails(product: ProductItem) {
        launchWhenAlive {
            pinCodeValidator.validatePinIfRequiredForSecurity {
                withView { navigation.showProductDetailsInfo(product.id) }
            }
        }
    }

    override fun renewMovieDownload(item: MovieDetailsItem) {
        launchWhenAlive { DownloadsManager.renew(item) }
    }

    override fun deleteMovieDownload(item: MovieDetailsItem) {
        launchWhenAlive { DownloadsManager.delete(item) }
    }

    /**
     * Same flow as goToContentPurchases, but opens TVOD rent options.
     */
    override fun goToContentRents() {
        contentState.playableContentInfo?.contentToPurchase?.let { content ->
            pinCodeValidator.validatePinIfRequiredForSecurity {
                withView {
                    sendAnalyticsEvent(false)
                    navigation.showRentsByContentType(content, PaymentPlan.RentPlan.Type.TVOD)
                }
            }
        }
    }

    /**
     * Seeks only during timeshift playback, using the offset as position and the length as
     * duration.
     */
    override fun showRewindOptions(
        timeshiftEvents: List<ProgramEventItem>,
        direction: RewindDirection
    ) {
        (playerControllerState as? PlayerControllerState.Playback)?.playback?.let { playback ->
            (playback.playbackState as? PlaybackState.Timeshift)?.let {
                playerController.seekTo(
                    findNearestTimeshiftEvent(
                        timeshiftEvents = timeshiftEvents,
                        playerPosition = it.offset,
                        playerDuration = it.length,
                        direction = direction
                    )
                )
            }
        }
    }

    /**
     * Pausing sets the adult flag on ProfileCache to true; onResume sets it back to false.
     */
    override fun onPause() {
        ProfileCache.setAdult(true)
    }

    /**
     * Stops observed content and marks the screen hidden, but does not push a UI update itself.
     */
    override fun hideProgress() {
        observeContent.setContent(null)
        screenStatus = ScreenStatus.HIDDEN
    }

    /**
     * When no download quality is set yet, a quality dialog opens, and its callback calls this
     * method again to start the download.
     */
    override fun downloadMovie(item: MovieDetailsItem) {
        if (DownloadQualityIsSetPreference.value) {
            withView { showDownloadStarted() }
            launchWhenAlive { DownloadsManager.download(item) }
        } else {
            withView {
                showDownloadQualityDialog { downloadMovie(item) }
            }
        }
    }

    /**
     * Needs both purchasable content and a seasons list; if either is missing, nothing happens.
     */
    override fun goToSeasonsPurchaseOptions() {
        contentState.playableContentInfo?.let { info ->
            info.contentToPurchase?.let { series ->
                info.seasons?.let { seasons ->
                    pinCodeValidator.validatePinIfRequiredForSecurity {
                        withView {
                            sendAnalyticsEvent(false)
                            navigation.purchaseOptions(series, seasons)
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike the rent flows, the subscription analytics event is sent before the view is needed,
     * and the product may be null when no purchase options exist.
     */
    override fun goToContentProducts() {
        contentState.playableContentInfo?.let { content ->
            val options = (contentState.watchAvailability as? WatchAvailabilityState.WithPurchases.PurchaseRequired)
                ?.options
            pinCodeValidator.validatePinIfRequiredForSecurity {
                sendAnalyticsEvent(true)
                val product = options?.subscription?.product
                withView(GoToContentProductsAction(product, content))
            }
        }
    }

    override fun showSeriesDetails(item: SeriesDetailsWithDownloads) {
        view?.navigation?.showSeriesDetails(ItemKey.fromId(item.id))
    }

    /**
     * Sends a negative vote analytics event and toggles a down-vote for movies and series.
     */
    override fun showEpisodes() {
        contentState.content?.let { content ->
            sendPlaybackAnalyticsEvent(false)
            if (content is PlayerContent.Movie) {
                runWhenAlive(MoviesVotesManager.toggleVoteDown(content.item.id).toTask())
            } else if (content is PlayerContent.Series) {
                runWhenAlive(SeriesVotesManager.toggleVoteDown(content.item.id).toTask())
            }
        }
    }

    /**
     * Opens details of one rent plan for the purchasable content after an optional PIN check.
     */
    override fun showRentDetails(rentPlan: PaymentPlan.RentPlan) {
        contentState.playableContentInfo?.contentToPurchase?.let { content ->
            pinCodeValidator.validatePinIfRequiredForSecurity {
                withView {
                    sendAnalyticsEvent(false)
                    navigation.showRentDetails(content, rentPlan)
                }
            }
        }
    }

    /**
     * FUTURE events get a reminder added and FUTURE_WITH_REMINDER events get it removed; other
     * types are ignored.
     */
    override fun playEvent(event: ProgramEventInfoItem) {
        when (event.type) {
            EventType.FUTURE -> runWhenAlive(playlistInteractor.toTask(event))
            EventType.FUTURE_WITH_REMINDER -> runWhenAlive(reminderInteractor.toTask(event))
            else -> {
            }
        }
    }

    /**
     * Catchup events are treated as a click to play; other types go through reminder handling.
     */
    override fun playEpisode(event: ProgramEventInfoItem) {
        if (event.type == EventType.CATCHUP) {
            onEventClicked(event)
        } else {
            playEvent(event)
        }
    }

    override fun loadMoreRelatedContent() {
        relatedContentFlow.loadMore()
    }

    /**
     * Closes only from NORMAL status; MINIMIZED and HIDDEN return false.
     */
    override fun close(): Boolean {
        return if (screenStatus == ScreenStatus.NORMAL) {
            hideProgress()
            true
        } else false
    }

    override fun pauseMovieDownload(item: MovieDetailsItem) {
        launchWhenAlive { DownloadsManager.pause(item) }
    }

    /**
     * The current id comes from playable content, or from a loading placeholder while data is
     * still arriving. A click on the same id retries autoplay; any other id is opened by the view.
     */
    override fun onEventClicked(item: ProgramEventInfoItem) {
        val state = contentState
        val currentContentId = state.playableContentInfo?.content?.id
            ?: (state.content as? PlayerContent.Loading)?.identity?.id

        if (currentContentId == item.id) {
            clearPendingContent()
        } else withView(ShowEventAction(item))
    }

    /**
     * Only movies and channels support favorites; other content is ignored.
     */
    override fun addToFavorites() {
        when (val content = contentState.content) {
            is PlayerContent.Movie -> {
                runWhenViewAttached(
                    MoviesFavoritesManager.addFavorite(
                        content.item.id, content.item.info.slug
                    ).toTask()
                )
            }

            is PlayerContent.Channel -> {
                runWhenViewAttached(
                    ChannelsFavoritesManager.addFavorite(
                        content.item.id, content.item.info.slug
                    ).toTask()
                )
            }

            else -> {
            }
        }
    }

    /**
     * Dispatches on the last mode shown by updateUiState.
     */
    fun onNavigationButtonClick(): Boolean {
        val handled = when (navigationButtonMode) {
            NavigationButtonMode.MINIMIZE -> minimize()
            NavigationButtonMode.BACK -> onBackPressed()
            NavigationButtonMode.CLOSE -> close()
        }
        // Falls back to closing when the mode's action was not applicable
        return handled || close()
    }

    /**
     * Mirrors addToFavorites for removal.
     */
    override fun removeFromFavorites() {
        when (val content = contentState.content) {
            is PlayerContent.Movie -> {
                runWhenViewAttached(
                    MoviesFavoritesManager.removeFavorite(content.item.id).toTask()
                )
            }

            is PlayerContent.Channel -> {
                runWhenViewAttached(
                    ChannelsFavoritesManager.removeFavorite(content.item.id).toTask()
                )
            }

            else -> {
            }
        }
    }

    /**
     * All subscriptions are tied to the attached view, so content, messages, related items and
     * player state stream in only while a view exists.
     */
    override fun onViewAttached() {
        super.onViewAttached()

        playerController.onViewAttached()

        runWhenViewAttached(observeContent.observe().toTask(onNext = { state ->
            setContent(state)
        }))

        runWhenViewAttached(DownloadMessageBus.messages.toTask(onNext = {
            withView { showMessage(it) }
        }))

        launchWhenViewAttached {
            relatedContentFlow.asFlow().collect {
                setRelatedContent(it)
            }
        }

        launchWhenViewAttached {
            // Playback state is forwarded to observeContent before the new controller state is
            // stored and rendered.
            playerController.observeState().consumeEach { state ->
                (state as? PlayerControllerState.Playback)?.playback?.playbackState?.let {
                    observeContent.onPlaybackStateChanged(it)
                }
                playerControllerState = state
                updateUiState()
            }
        }

        // Restores the player setup for the status kept while the view was detached.
        val status = screenStatus
        if (status == ScreenStatus.NORMAL) {
            playerController.setPlayerDrag(true)
        } else if (status == ScreenStatus.MINIMIZED) {
            playerController.showOrHideControls(true)
        }
    }

    override fun onViewDetached() {
        super.onViewDetached()

        playerController.onViewDetached()
    }

    /**
     * The pending content starts playing only when there is playable content whose availability
     * is Active and needs no PIN. In every other case this is a no-op.
     */
    fun clearPendingContent() {
        val info = contentState.playableContentInfo
        if (info?.content != null) {
            val availability = contentState.watchAvailability
            if (availability is WatchAvailabilityState.ActivePlaybackState &&
                !availability.isPinRequired
            ) {
                currentIdentity = null
                playerController.loadStreamAndPlay()
            }
        }
    }

    override fun onHintShown() {
        PlayerPreferences.hintShown.value = true
    }

    /**
     * Related content is always reset to the new context, but playback stops and the state is
     * reset only when the identity differs from the one playing. Reloading the same id only
     * changes the screen status.
     */
    fun loadContent(
        content: ContentIdentity,
        relatedContext: RelatedContentContext,
        fullscreen: Boolean,
        allowMiniPlayer: Boolean,
        openCatchup: Boolean
    ) {
        relatedContentFlow.clear()
        relatedContentFlow.setContext(relatedContext)
        val currentId = contentState.playableContentInfo?.content?.contentIdentity
        val idHasChanged = currentId != content
        if (idHasChanged) {
            playerController.stopPlayback()
        }
        if (idHasChanged) {
            // Autoplay is remembered only when the mini player is allowed or the content is a
            // channel; otherwise it waits for explicit play.
            currentIdentity = content.takeIf {
                allowMiniPlayer || it.type == ContentIdentity.Type.CHANNEL
            }
            miniPlayerAllowed = openCatchup
            observeContent.setContent(content)
            contentState = ContentWithAvailabilityState.forContent(content)
        }
        // A fullscreen request maps to MINIMIZED status, otherwise NORMAL.
        screenStatus = if (fullscreen) ScreenStatus.MINIMIZED else ScreenStatus.NORMAL
        updateUiState()
    }

    override fun onBackPressed(): Boolean {
        return handleBackPressed()
    }

    /**
     * True only in MINIMIZED status, which loadContent also uses for fullscreen requests.
     */
    fun isMinimized(): Boolean = screenStatus == ScreenStatus.MINIMIZED

    override fun switchToNextContent() {
        switchContentByOffset(1)
    }

    override fun onResume() {
        ProfileCache.setAdult(false)
    }

    /**
     * A PIN is asked only when availability is Active with isPinRequired set. currentIdentity is
     * dropped first, so later setContent calls stop clearing automatically.
     */
    override fun playWithPinCheckIfNeeded() {
        // Availability other than Active does nothing, so purchase-required content is never
        // started here.
        val availability = contentState.watchAvailability
        if (availability is WatchAvailabilityState.ActivePlaybackState) {
            currentIdentity = null
            if (availability.isPinRequired) {
                // clearPendingContent skips content that needs a PIN, so a valid PIN starts it here.
                pinCodeValidator.validatePin({}) {
                    playerController.loadStreamAndPlay()
                }
            } else {
                clearPendingContent()
            }
        }
    }

    /**
     * For event content, back switches observation to the event's channel and consumes the press;
     * other content lets the press through.
     */
    fun handleBackPressed(): Boolean {
        return when (val content = contentState.content) {
            is PlayerContent.Event -> {
                observeContent.setContent(ContentIdentity.channel(content.item.info.info.channelId))
                true
            }

            else -> false
        }
    }
}
