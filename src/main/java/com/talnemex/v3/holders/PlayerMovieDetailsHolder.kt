/*
 * Builds the movie details panel shown in the player out of four sub-holders: title, header with
 * bookmark, vote and download controls, purchase options, and a footer with trailers. bind stores
 * the movie in playerState and passes its data to each sub-holder. The download click handler and
 * every sheet and alert action read playerState only when they run, so they act on the last bound
 * movie and do nothing while it is null. A download click is routed by the download's state to a
 * start, a renewal alert, a completed or active options sheet, or an unavailable-for-user dialog.
 */
package com.talnemex.v3.holders

import android.view.View
import com.talnemex.api.AccessTokenStore
import com.talnemex.smartphone.DrawableRes
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.smartphone.features.downloads.showUnavailableForUser
import com.talnemex.smartphone.screens.player.online.PlayerContent
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.items.ActionsBottomBarState
import com.talnemex.v3.items.ActionsBottomBarState.Action
import com.talnemex.v3.items.DownloadState
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.PurchaseMessage
import com.talnemex.v3.items.TrailerItem
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.VodInfoViewHolder

class PlayerMovieDetailsHolder(
    rootView: View,
    addToBookmarks: () -> Unit,
    removeFromBookmarks: () -> Unit,
    voteUp: () -> Unit,
    voteDown: () -> Unit,
    private val allowRating: Boolean,
    onTrailerClick: (TrailerItem) -> Unit,
    startMovieDownload: (MovieDetailsItem) -> Unit,
    pauseMovieDownloadClick: (MovieDetailsItem) -> Unit,
    resumeMovieDownloadClick: (MovieDetailsItem) -> Unit,
    deleteMovieDownloadClick: (MovieDetailsItem) -> Unit,
    renewMovieDownloadClick: (MovieDetailsItem) -> Unit,
    goToProducts: () -> Unit,
    goToRents: () -> Unit,
    goToPurchases: () -> Unit,
    goToSeasonsPurchaseOptions: () -> Unit,
    onProductClick: (ProductItem) -> Unit,
    onProductPriceClick: (ProductItem) -> Unit,
    onRentClick: (PaymentPlan.RentPlan) -> Unit,
    private val dialogsHolder: ScreenDialogsHolder,
    private val router: Router
) {
    /**
     * Last movie passed to bind; stays null until then and is set to null when bind gets null,
     * which turns the download actions into no-ops.
     */
    private var playerState: PlayerContent.Movie? = null
    /**
     * Kept as properties because the member functions below need these callbacks, and plain
     * constructor parameters are only visible in initializers.
     */
    private val onPauseDownloadClick: (MovieDetailsItem) -> Unit = pauseMovieDownloadClick
    private val onResumeDownloadClick: (MovieDetailsItem) -> Unit = resumeMovieDownloadClick
    private val onDeleteDownloadClick: (MovieDetailsItem) -> Unit = deleteMovieDownloadClick
    private val onRenewDownloadClick: (MovieDetailsItem) -> Unit = renewMovieDownloadClick
    private val resources = rootView.resources

    private val titleHolder = VodInfoHolder(rootView.findViewById(ResourceIds.titleContainer))
    private val headerHolder = VodDetailsHeaderHolder(
        rootView.findViewById(ResourceIds.header),
        addToBookmarks,
        removeFromBookmarks,
        voteUp,
        voteDown,
        onDownloadClick = { state ->
            val downloadInfo = state.downloadInfo
            when {
                // No download record yet: the movie is downloaded only if the state says it is
                // available and a movie is bound; otherwise the click does nothing.
                downloadInfo == null -> if (state.available) playerState?.item?.let { startMovieDownload(it) }
                // The when branches are tried in order, so the owner check comes first: another
                // profile's download shows the unavailable dialog even if it is also expired or
                // completed.
                !downloadInfo.matchesUser(AccessTokenStore.profileId) -> {
                    // The download is in storage of another user.
                    showUnavailableForUserDialog()
                }
                // An expired download leads to the renewal dialog.
                downloadInfo.isExpired -> showRenewDownloadDialog(state)
                // A valid download which is completed shows options for playback or removal.
                downloadInfo.isCompleted -> showCompletedDownloadOptions()
                // A valid download which is in progress allows downloading manipulations.
                else -> showActiveDownloadOptions(state)
            }
        }
    )
    private val footerHolder = VodInfoViewHolder(
        rootView.findViewById(ResourceIds.footer),
        onTrailerClick
    )

    /**
     * Offers pause only for an active download, resume only for a stopped one, and delete in every
     * case; listOfNotNull drops the missing entries. For example, an active download gives pause
     * and delete, and a download that is neither active nor stopped gives delete alone.
     */
    private fun showActiveDownloadOptions(
        state: DownloadState
    ) {
        val downloadInfo = state.downloadInfo
        val actions = listOfNotNull(
            downloadInfo?.takeIf { it.isActive }?.let {
                Action(DrawableRes.pauseDownload, resources.getString(StringIds.pauseDownload)) {
                    playerState?.item?.let { onPauseDownloadClick(it) }
                }
            },
            downloadInfo?.takeIf { it.isStopped }?.let {
                Action(DrawableRes.resumeDownload, resources.getString(StringIds.resumeDownload)) {
                    playerState?.item?.let { onResumeDownloadClick(it) }
                }
            },
            Action(DrawableRes.deleteDownload, resources.getString(StringIds.deleteDownload)) {
                showDeleteMovieDialog()
            }
        )
        // The holder factory is given a callback that dismisses the current dialog through
        // dialogsHolder.
        dialogsHolder.showOrUpdateBottomSheet(
            state = ActionsBottomBarState(actions),
            layoutRes = LayoutIds.actionsBottomBar,
            themeRes = 0,
            stateClass = ActionsBottomBarState::class,
            onDismiss = null,
            skipCollapsedState = false,
            createHolder = { ActionsBottomBarHolder(it) { dialogsHolder.dismissCurrent() } }
        )
    }

    /**
     * A finished download offers offline playback, routed by the bound movie's content identity,
     * or deletion.
     */
    private fun showCompletedDownloadOptions() {
        val actions = listOf(
            Action(DrawableRes.playOffline, resources.getString(StringIds.playOffline)) {
                playerState?.item?.let { router.showPlayOffline(it.playableInfo.content.identity) }
            },
            Action(DrawableRes.deleteDownload, resources.getString(StringIds.deleteDownload)) {
                showDeleteMovieDialog()
            }
        )
        dialogsHolder.showOrUpdateBottomSheet(
            state = ActionsBottomBarState(actions),
            layoutRes = LayoutIds.actionsBottomBar,
            themeRes = 0,
            stateClass = ActionsBottomBarState::class,
            onDismiss = null,
            skipCollapsedState = false,
            createHolder = { ActionsBottomBarHolder(it) { dialogsHolder.dismissCurrent() } }
        )
    }

    /**
     * The message is formatted with the bound movie's name, which is null when no movie is bound.
     * Only the positive button deletes; cancel just closes the alert.
     */
    private fun showDeleteMovieDialog() = dialogsHolder.showAlertOnce {
        setTitle(StringIds.deleteDownload)
        setMessage(
            resources.getString(
                StringIds.deleteMovieMessage,
                playerState?.item?.info?.name
            )
        )
        setPositiveButton(StringIds.deleteMovieButton) { _, _ ->
            playerState?.item?.let { onDeleteDownloadClick(it) }
        }
        setNegativeButton(android.R.string.cancel, null)
    }

    /**
     * The `== true` comparison treats a missing download info like an invalid stream expiry. In
     * that case the alert only informs the user and offers OK, with no renewal action.
     */
    private fun showRenewDownloadDialog(state: DownloadState) = dialogsHolder.showAlertOnce {
        setTitle(StringIds.renewDownloadTitle)
        val isStreamExpiryValid = state.downloadInfo?.isStreamExpiryValid == true
        if (isStreamExpiryValid) {
            setMessage(StringIds.renewDownloadMessage)
            setPositiveButton(StringIds.renewDownloadButton) { _, _ ->
                playerState?.item?.let { onRenewDownloadClick(it) }
            }
            setNegativeButton(android.R.string.cancel, null)
        } else {
            setMessage(StringIds.renewDownloadExpiredMessage)
            setPositiveButton(android.R.string.ok, null)
        }
    }

    /**
     * The dialog receives a callback that deletes the download for the bound movie.
     */
    private fun showUnavailableForUserDialog() {
        dialogsHolder.showUnavailableForUser({ playerState?.item?.let { onDeleteDownloadClick(it) } })
    }

    /**
     * Property initializers run in textual order, so this holder is created after the title,
     * header and footer holders.
     */
    private val purchaseOptionsHolder = PurchaseOptionsHolder(
        view = rootView.findViewById(ResourceIds.purchaseOptions),
        goToProducts = goToProducts,
        goToRents = goToRents,
        goToPurchases = goToPurchases,
        goToSeasonsPurchaseOptions = goToSeasonsPurchaseOptions,
        listView = rootView.findViewById(ResourceIds.products),
        onProductClick = onProductClick,
        onProductPriceClick = onProductPriceClick,
        onRentClick = onRentClick
    )

    /**
     * Must be called before any download action can do anything. A null movie clears playerState
     * but leaves the sub-holders showing whatever they last displayed.
     */
    fun bind(movie: PlayerContent.Movie?, watchAvailabilityState: WatchAvailabilityState) {
        playerState = movie
        movie?.let {
            titleHolder.bind(it.item.info)
            // Only a WithPurchases state carries purchase options; any other state passes null to
            // the options holder.
            purchaseOptionsHolder.bindOptions(watchAvailabilityState as? WatchAvailabilityState.WithPurchases)
            // allowRating is passed in two argument positions, and a null favorite flag is sent as
            // false.
            headerHolder.bind(
                it.item.info,
                allowRating,
                it.item.favorite ?: false,
                allowRating,
                it.item.vote,
                it.downloadState,
                watchAvailabilityState
            )
            // Only an ActivePlaybackState supplies a purchase message; every other state, or a
            // null message, gives the footer PurchaseMessage.Absent.
            val message =
                (watchAvailabilityState as? WatchAvailabilityState.ActivePlaybackState)?.purchaseMessage
                    ?: PurchaseMessage.Absent
            footerHolder.bind(it.item.info, message)
        }
    }
}
