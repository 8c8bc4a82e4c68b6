/*
 * Drives the audioshow details screen: when the view attaches it loads the show, then follows
 * download changes, playback availability, watch progress, votes and the media controller's
 * playback info. Each of these streams writes into presenter fields and calls updateView, which
 * hands the whole presenter to AudioshowDetailsViewUpdate, so the view is always rebuilt from this
 * shared state. Part actions go through selectedPart and isPartSelected: showPartOptions sets
 * them, the overlay builders read them, and each option handler clears selectedPart after acting.
 * Purchase, favorite and download-all actions read item, so they do nothing until a show has
 * loaded.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import android.content.Intent
import com.talnemex.analytics.AnalyticEventFactory
import com.talnemex.analytics.AnalyticTypeMapper
import com.talnemex.analytics.ResourceType
import com.talnemex.api.AccessTokenStore
import com.talnemex.cache.ProfileCache
import com.talnemex.features.pinCode.PinCodeValidationHelper
import com.talnemex.kotlin.extensions.rx.asFlow
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.libcommonutils.AnalyticsHelper
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.libhud.ContentMetadata
import com.talnemex.mvp.MvpPresenter
import com.talnemex.offline.DownloadInfo
import com.talnemex.mvp.tasks.toTask
import com.talnemex.smartphone.features.downloads.DownloadRefreshBus
import com.talnemex.smartphone.features.downloads.OnDownloadsChanged
import com.talnemex.smartphone.screens.audioshowPlayer.AudioPlayerStartingHelper
import com.talnemex.smartphone.screens.audioshowPlayer.state.AudioContentExtras
import com.talnemex.smartphone.screens.audioshowPlayer.state.mediasession.MediaSessionMapper
import com.talnemex.smartphone.screens.audioshowPlayer.state.PlayerState
import com.talnemex.utils.Log
import com.talnemex.utils.MediaControllerManager
import com.talnemex.utils.EulaAcceptedSetting
import com.talnemex.v3.entities.AudioShowsVotesManager
import com.talnemex.v3.entities.WatchProgressCache
import com.talnemex.v3.interactors.DownloadAwareWatchInteractor
import com.talnemex.v3.interactors.GetStreamInteractor
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.StreamItem
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.utils.ContentSharingHelper
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.emitAll

/**
 * showId is mutable so updateShowId can switch this presenter to another show, and hudReturnIntent
 * is handed unchanged to the player HUD when playback starts.
 */
internal class AudioshowDetailsPresenter(
    internal var showId: String,
    private val hudReturnIntent: Intent
) : MvpPresenter<AudioshowDetailsScreen>(),
    MessageHandler {

    /**
     * Null until the interactor delivers details, and reused by loadShow when the requested id
     * matches, so reattaching does not refetch.
     */
    internal var item: AudioshowDetails? = null
    /**
     * Latest PIN entry state pushed by pinCodeInputHelper's first callback.
     */
    private var pinCodeInput: PinCodeValidationHelper.State? = null
    internal var isBusy = false
    /**
     * Gates the options overlay apart from selectedPart: dismissDownloadOptions clears this flag
     * but leaves selectedPart set.
     */
    private var isPartSelected = false
    internal var selectedPart: AudioshowDetails.Part? = null
    internal var downloadError: String? = null
    private var playerState: PlayerState? = null
    /**
     * Stays Loading until availabilityInteractor emits; onPartPlayClick starts playback only while
     * this is an ActivePlaybackState.
     */
    internal var partPlaybackState: WatchAvailabilityState = WatchAvailabilityState.Loading
    /**
     * True at start and before each fresh load, false once details arrive.
     */
    private var isLoading = true
    private val availabilityInteractor =
        DownloadAwareWatchInteractor()
    /**
     * The first callback stores each PIN state change and redraws; the second navigates back.
     */
    internal val pinCodeInputHelper =
        PinCodeValidationHelper(viewAttachedChannel, { pinCodeInput = it; updateView() }, { withView { navigator.goBack() } })

    override fun onViewAttached() {
        super.onViewAttached()
        // Runs on every attach; a cached show with the same id only restarts the subscriptions.
        loadShow(showId)
        runWhenViewAttached(
            MediaControllerManager.observePlaybackInfo().toTask(
                {
                    Log.debugFor(this, "MediaControllerManager observeState onError")
                },
                {
                    Log.debugFor(
                        this, "MediaControllerManager observeState hasState=${it?.state != null}" +
                                "hasMetadata=${it?.metadata != null}"
                    )
                    // Only successful emissions update the state; errors are just logged, so the
                    // last known player state stays in place.
                    updatePlayerState(MediaSessionMapper.mapPlayerState(it))
                }
            )
        )
        launchWhenViewAttached {
            DownloadRefreshBus.getRefreshes().asFlow().collect {
            }
        }
    }

    fun updateShowId(showId: String) {
        this.showId = showId
        // loadShow compares against item's id, so a new id forces a fresh request.
        loadShow(showId)
    }

    // Reuses the already loaded show when the id matches, otherwise loads it
    private fun loadShow(showId: String) {
        val current = item
        if (current != null && current.info.id == showId) {
            updateViewAndStartWatching(current)
        } else {
            // Set before the request so the view shows loading while a different show is fetched.
            isLoading = true
            runWhenViewAttached(
                AudioshowDetailsInteractor.interact(showId).map { details ->
                    item = details
                    isLoading = false
                    // Subscriptions start only after item is assigned, because they and the view
                    // read it.
                    updateViewAndStartWatching(details)
                }.toTask()
            )
        }
    }

    private fun updateViewAndStartWatching(data: AudioshowDetails) {
        updateView()
        startWatchingDownloadsUpdates()
        startWatchingAvailability(data)
        startUpdatingWatchProgresses(data)
        startWatchingVotes(data)
    }

    private fun startWatchingAvailability(data: AudioshowDetails) {
        launchWhenViewAttached(availabilityInteractor) {
            availabilityInteractor.interact(data.playableInfo).asFlow().collect {
                partPlaybackState = it
                updateView()
            }
        }
    }

    private fun startWatchingVotes(data: AudioshowDetails) {
        launchWhenViewAttached(AudioShowsVotesManager) {
            startWatchingVotes(data, this@AudioshowDetailsPresenter)
        }
    }

    private fun startUpdatingWatchProgresses(data: AudioshowDetails) {
        launchWhenViewAttached(WatchProgressCache) {
            startUpdatingWatchProgresses(data, this@AudioshowDetailsPresenter)
        }
    }

    /**
     * Suspends until the stream is resolved, then opens the player on the main thread, since
     * launchPlayer starts the player HUD.
     */
    internal suspend fun startPlayback(part: AudioshowDetails.Part) {
        val stream = GetStreamInteractor().interact(GetStreamInteractor.Params(part.playableInfo.content)).await()
        ThreadUtils.runOnMain { launchPlayer(stream, part) }
    }

    private fun startPartDownload(part: AudioshowDetails.Part) {
        // Only parts with no download yet start one; existing downloads are handled through the
        // options overlay.
        if (part.downloadInfo == null) {
            launchWhenViewAttached { com.talnemex.smartphone.screens.audioshowDetails.startPartDownload(part) }
        }
    }

    private fun startWatchingDownloadsUpdates() {
        launchWhenViewAttached(OnDownloadsChanged) {
            // startWith(Unit) makes DownloadsCollector run once at once, so current download
            // states apply before the first change event.
            OnDownloadsChanged.observeChanges()
                .startWith(Unit)
                .asFlow()
                .let { DownloadsCollector(this@AudioshowDetailsPresenter).emitAll(it) }
        }
    }

    private fun updatePlayerState(state: PlayerState?) {
        playerState = state
        updateView()
    }

    internal fun updateView() {
        withView(AudioshowDetailsViewUpdate(isLoading, item, this@AudioshowDetailsPresenter))
    }

    private fun launchPlayer(stream: StreamItem, part: AudioshowDetails.Part) {
        // Returns silently when no show is loaded, so a stream resolved after item was cleared
        // opens nothing.
        val details = item ?: return
        // A show with no parts counts as one, e.g. 0 becomes 1 while 5 stays 5.
        val partsCount = details.parts.size.toLong().takeIf { it != 0L } ?: 1L
        val extras = AudioContentExtras(
            details.info.id, ContentSharingHelper.shareTextForSlug(
                details.playableInfo.content.identity.id,
                details.info.title
            ), AudioContentExtras.Type.AOD
        )
        val contentExtras = AudioContentExtras.BundleConverter.toBundle(extras)
        // One source provider per part gives the player the whole show as a playlist; a show
        // without parts passes an empty list.
        val allParts = details.parts.takeIf { it.isNotEmpty() }?.map { playlistPart ->
            AudioShowStreamSourceProvider(
                playlistPart.id,
                buildPlaybackItem(playlistPart, details.info.slug, partsCount),
                contentExtras,
                playlistPart.playableInfo.content
            )
        } ?: emptyList()
        AudioPlayerStartingHelper.openPlayerHud(
            part.playableInfo.content,
            stream,
            buildPlaybackItem(part, details.info.slug, partsCount),
            contentExtras, allParts,
            hudReturnIntent
        )
    }

    /**
     * Packs part fields into ContentMetadata as shown; durationSec is multiplied by 1000, e.g. 90
     * becomes 90000.
     */
    private fun buildPlaybackItem(
        part: AudioshowDetails.Part,
        slug: String,
        partsCount: Long
    ) = ContentMetadata(part.id)
        .setMediaType(part.durationSec.toInt() * 1000)
        .setImageUrl(part.cover?.getImageUrl())
        .setTitle(slug)
        .setDuration(part.partNumber.toLong())
        .setPosition(partsCount)
        .setArtist(part.partName)
        .setSubtitle(part.showName)

    internal fun onDownloadAllClick() {
        // Does nothing until a show has loaded.
        val parts = item?.parts ?: return
        launchWhenViewAttached(block = downloadAllParts(parts))
    }

    private fun pausePartDownload() {
        // The selection is cleared whether or not it was set, so each option acts on the part at
        // most once.
        selectedPart?.let {
            launchWhenViewAttached(block = pausePartDownload(it))
        }
        selectedPart = null
    }

    private fun resumePartDownload() {
        selectedPart?.let {
            launchWhenViewAttached(block = resumePartDownload(it))
        }
        selectedPart = null
    }

    private fun deletePartDownload() {
        selectedPart?.let { deleteDownloadedPart(it.id) }
        selectedPart = null
    }

    private fun downloadPartFromOptions() {
        selectedPart?.let { startPartDownload(it) }
        selectedPart = null
    }

    internal fun favoriteShow() {
        // Needs a loaded show; the analytics event is sent before the vote request runs.
        val audioShowId = item?.info?.id ?: return
        sendFavoriteAnalytics(true)
        runWhenViewAttached(AudioShowsVotesManager.toggleVoteUp(audioShowId).toTask())
    }

    internal fun unfavoriteShow() {
        val audioShowId = item?.info?.id ?: return
        sendFavoriteAnalytics(false)
        runWhenViewAttached(AudioShowsVotesManager.toggleVoteDown(audioShowId).toTask())
    }

    private fun sendFavoriteAnalytics(isFavorite: Boolean) {
        AnalyticsHelper.sendEvent(
            AnalyticEventFactory.voteEvent(
                ResourceType.AUDIOSHOW,
                item?.info?.title ?: "",
                isFavorite
            )
        )
    }

    override fun deleteDownloadedPart(id: String) {
        launchWhenViewAttached(block = com.talnemex.smartphone.screens.audioshowDetails.deleteDownloadedPart(id))
    }

    /**
     * Clears the condition of both overlays: isPartSelected hides the action list, downloadError
     * hides the error overlay.
     */
    private fun dismissDownloadOptions() {
        isPartSelected = false
        downloadError = null
        updateView()
    }

    /**
     * Both helpers compare the player's raw playback state code: onPartPlayClick toggles on the
     * active id, stopPlayerIfPartPlaying stops on the playing id.
     */
    internal fun getActivePartId() = getPartIdForState(2)

    private fun getPlayingPartId() = getPartIdForState(3)

    // Id of the part the player currently holds, if its playback state matches
    private fun getPartIdForState(state: Int): String? {
        // Null unless the player holds loaded content whose state equals the given code; then the
        // loaded metadata id is returned.
        val loaded = playerState as? PlayerState.Loaded ?: return null
        return if (loaded.playbackState?.state == state) loaded.metadata.id else null
    }

    internal fun goToSubscriptions() {
        withView {
            sendPurchaseAnalytics(true)
            navigator.showSubscriptions()
        }
    }

    internal fun goToProducts() {
        // Returns early when the show has nothing to purchase; the same guard applies to purchases
        // and rents.
        val data = item?.playableInfo?.contentToPurchase ?: return
        withView {
            sendPurchaseAnalytics(true)
            navigator.doProductByContent(data)
        }
    }

    internal fun goToSignIn() {
        withView { navigator.showSignIn() }
    }

    internal fun goToPurchases() {
        val data = item?.playableInfo?.contentToPurchase ?: return
        withView {
            sendPurchaseAnalytics(false)
            navigator.showRentsByContentType(data, PaymentPlan.RentPlan.Type.EST)
        }
    }

    internal fun goToRents() {
        val data = item?.playableInfo?.contentToPurchase ?: return
        withView {
            sendPurchaseAnalytics(false)
            navigator.showRentsByContentType(data, PaymentPlan.RentPlan.Type.TVOD)
        }
    }

    private fun sendPurchaseAnalytics(isSubscription: Boolean) {
        // isSubscription is true for the subscription and product screens and false for the
        // purchase and rent screens; nothing is sent without contentToPurchase.
        val data = item?.playableInfo?.contentToPurchase ?: return
        val resourceType = AnalyticTypeMapper.identityToResourceType(data.contentIdentity.type)
        val event = if (isSubscription) {
            AnalyticEventFactory.subscriptionFromContentEvent(resourceType, data.title)
        } else {
            AnalyticEventFactory.purchaseFromContentEvent(resourceType, data.title)
        }
        AnalyticsHelper.sendEvent(event)
    }

    internal fun showPlayerHud() {
        EulaAcceptedSetting.value = true
    }

    internal fun enableProfileFlag() {
        ProfileCache.setAdult(true)
    }

    internal fun disableProfileFlag() {
        ProfileCache.setAdult(false)
    }

    private fun stopPlayback() {
        MediaControllerManager.stop()
    }

    internal fun onPartDownloadClick(part: AudioshowDetails.Part) {
        // A part without a download starts one; any existing download, active, paused or finished,
        // opens the options instead.
        when {
            part.downloadInfo == null -> {
                startPartDownload(part)
            }

            else -> {
                showPartOptions(part)
            }
        }
    }

    internal fun onPartOptionsClick(part: AudioshowDetails.Part) {
        showPartOptions(part)
    }

    internal fun showProductDetails(product: ProductItem) {
        launchWhenViewAttached {
            // Navigation happens only when requestPin calls back, so the PIN check comes first.
            pinCodeInputHelper.requestPin { withView { navigator.showProductDetailsInfo(product.id) } }
        }
    }

    internal fun showRentDetails(rent: PaymentPlan.RentPlan) {
        val contentToPurchase = item?.playableInfo?.contentToPurchase ?: return
        launchWhenViewAttached {
            pinCodeInputHelper.requestPin { withView { navigator.showRentDetails(contentToPurchase, rent) } }
        }
    }

    private fun showPartOptions(part: AudioshowDetails.Part) {
        selectedPart = part
        isPartSelected = true
        updateView()
    }

    internal fun stopPlayerIfPartPlaying(part: AudioshowDetails.Part) {
        val activePartId = getPlayingPartId()
        // Stops only when this part is the one getPlayingPartId reports; other parts leave the
        // player running.
        if (activePartId != null && activePartId == part.id) stopPlayback()
    }

    internal fun onPartPlayClick(part: AudioshowDetails.Part) {
        val activePartId = getActivePartId()
        // Tapping the part the player reports as active stops it; otherwise playback starts only
        // under an ActivePlaybackState, and any other state ignores the tap.
        if (activePartId != null && activePartId == part.id) {
            stopPlayback()
        } else {
            when (partPlaybackState) {
                is WatchAvailabilityState.ActivePlaybackState -> {
                    launchWhenViewAttached { startPlayback(part) }
                }

                else -> Unit
            }
        }
    }

    internal fun createDownloadErrorOverlayIfNeeded(): PartAction? {
        // Null when there is no error; its dismiss reuses dismissDownloadOptions, which also
        // clears the error.
        return downloadError?.let { error ->
            PartAction.DownloadError(
                message = error,
                dismiss = ::dismissDownloadOptions
            )
        }
    }

    // Offers only the actions that fit the selected part's download state
    internal fun createDownloadActionsOverlayIfNeeded(): PartAction? {
        // Needs both a selected part and isPartSelected; each action is null unless the download
        // state fits, e.g. a paused download offers resume and delete but never download.
        val part = selectedPart ?: return null;
        if (!isPartSelected) return null
        return PartAction.PartActions(
            pause = (::pausePartDownload).takeIf { part.downloadInfo?.isActive == true },
            resume = (::resumePartDownload).takeIf { part.downloadInfo?.state == DownloadInfo.State.PAUSED },
            download = (::downloadPartFromOptions).takeIf { part.downloadInfo == null && part.isDownloadable },
            playOffline = (::playPartFromOptions).takeIf {
                // playOffline and playOnline exclude each other on whether the download is
                // available to the current user; online play also needs an ActivePlaybackState,
                // and both go through onPartPlayClick.
                part.downloadInfo?.isAvailable(AccessTokenStore.userId) == true
            },
            playOnline = (::playPartFromOptions).takeIf {
                part.downloadInfo?.isAvailable(AccessTokenStore.userId) != true &&
                        partPlaybackState is WatchAvailabilityState.ActivePlaybackState
            },
            delete = (::deletePartDownload).takeIf { part.downloadInfo != null },
            dismiss = ::dismissDownloadOptions,
        )
    }

    /**
     * Clears the selection after routing to onPartPlayClick, like the other option handlers.
     */
    private fun playPartFromOptions() {
        selectedPart?.let { onPartPlayClick(it) }
        selectedPart = null
    }

}
