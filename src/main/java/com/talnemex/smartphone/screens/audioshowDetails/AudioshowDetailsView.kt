/*
 * Renders an audioshow details screen: it inflates a layout with a toolbar, a list and a progress
 * bar, and turns each ScreenState from the presenter into list rows and dialogs. A Content state
 * becomes one header row followed by one row per part, and a row counts as playing when its id
 * equals state.label. Clicks from the row holders are sent back through the callbacks of the last
 * Content state shown, so they do nothing while another state is shown or after the presenter
 * detaches. Part actions and download errors go through the shared dialogs holder, which keeps at
 * most the current dialog in step with the state.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.android.core.finishSafely
import app.android.recycler.disableChangeAnimations
import com.talnemex.api.AccessTokenStore
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.register
import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.smartphone.DrawableRes
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.smartphone.features.downloads.notifyIfWiFiUnavailable
import com.talnemex.smartphone.features.downloads.showUnavailableForUser
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.holders.ActionsBottomBarHolder
import com.talnemex.v3.items.ActionsBottomBarState
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.navigation.Router

class AudioshowDetailsView(
    private val router: Router,
    inflater: LayoutProvider,
    private val activity: Activity,
    private val dialogsHolder: ScreenDialogsHolder,
) : MvpView<MessageHandler>(), AudioshowDetailsScreen {

    override val navigator: Router get() = router

    private val view = inflater.inflate(LayoutIds.audioshowDetails)

    private val toolbar: Toolbar = view.findViewById(ResourceIds.toolbar)
    private val list: RecyclerView = view.findViewById(ResourceIds.list)
    private val progress: ProgressBar = view.findViewById(ResourceIds.progress)

    /**
     * Two row types are registered: the header gets playback, download, vote, product and rent
     * handlers, and each part row gets play, pause, click and download handlers; the same
     * onProductClick reference fills two of the header holder's parameters.
     */
    private val adapter = DiffAdapter.create {
        register<AudioshowHeader>(LayoutIds.audioshowHeader) { view ->
            AudioshowHeaderViewHolder(
                view,
                ::onPartPlayClick,
                ::onPartPauseClick,
                ::onPartDownloadClick,
                ::onDownloadAllClick,
                ::onVoteUpClick,
                ::onVoteDownClick,
                ::onProductClick,
                ::onProductClick,
                ::onRentClick,
            )
        }
        register<AudioshowDetails.PartWithPlaybackState>(LayoutIds.audioshowPart) { view ->
            PartViewHolder(
                view,
                ::onPartPlayClick,
                ::onPartPauseClick,
                ::onPartClick,
                ::onPartDownloadClick,
            )
        }
    }

    /**
     * The adapter is attached once here, and later states only replace its items.
     */
    init {
        list.adapter = adapter
        list.disableChangeAnimations()
        // Back navigation finishes the activity directly instead of going through the router.
        toolbar.setNavigationOnClickListener { navigateBack(it) }
    }

    override fun onPresenterDetached() {
        super.onPresenterDetached()
        // Clearing the state turns every click handler into a no-op, because each one reads its
        // callback from state through a safe cast.
        state = null
    }

    /**
     * Holds the last state passed to showState; click handlers read their callbacks from it.
     */
    private var state: ScreenState? = null

    override fun showState(state: ScreenState) {
        this.state = state
        if (state is ScreenState.Content) {
            progress.setVisible(false)
            list.setVisible(true)

            val item = state.item
            // The header counts as playing only when label matches the id of info.onlyPart, e.g.
            // label "p1" and onlyPart id "p1" gives true.
            val header = AudioshowHeader(
                info = item.info,
                availability = state.availability,
                canDownloadAllParts = state.canDownloadAll,
                isPlaying = state.label == item.info.onlyPart?.id,
                vote = item.vote
            )
            val parts = item.parts.map {
                AudioshowDetails.PartWithPlaybackState(
                    part = it,
                    isPlaying = state.label == it.id,
                )
            }
            // The header always comes first, so the list has parts.size + 1 rows; with no parts it
            // shows only the header.
            adapter.setItems(listOf(header) + parts)

            // Because showState runs for every new state, the dialog follows the state:
            // PartActions shows or updates the bottom sheet, DownloadError shows an alert, and
            // null dismisses whatever dialog is current.
            when (val action = state.actions) {
                is PartAction.PartActions -> showPartActionsOverlay(action)
                is PartAction.DownloadError -> showErrorDialog(action)
                null -> dialogsHolder.dismissCurrent()
            }
        }

        // Runs for every state, not only Content: Loading shows only the progress bar, and any
        // other kind of state hides both views.
        list.setVisible(state is ScreenState.Content)
        progress.setVisible(state is ScreenState.Loading)
    }

    private fun onProductClick(item: ProductItem) {
        (state as? ScreenState.Content)?.availability?.showProductDetails?.invoke(item)
    }

    private fun onRentClick(item: PaymentPlan.RentPlan) {
        (state as? ScreenState.Content)?.availability?.showRentDetails?.invoke(item)
    }

    private fun onVoteDownClick() {
        (state as? ScreenState.Content)?.onVoteDown?.invoke()
    }

    private fun onVoteUpClick() {
        (state as? ScreenState.Content)?.onVoteUp?.invoke()
    }

    /**
     * Pressing OK runs error.dismiss, which hands the dismissal back to the presenter's state.
     */
    private fun showErrorDialog(error: PartAction.DownloadError) {
        dialogsHolder.showAlertByState(
            AlertDialogState(
                title = resources.getString(StringIds.error),
                message = error.message,
                positiveButton = resources.getString(StringIds.ok),
                onResult = { error.dismiss() },
            )
        )
    }

    private fun showPartActionsOverlay(actions: PartAction.PartActions) {
        // listOfNotNull keeps only the actions the presenter supplied, always in the order
        // offline, online, pause, download, resume, delete; a state with none of them gives an
        // empty sheet.
        val moreActions = listOfNotNull(
            actions.playOffline?.let {
                ActionsBottomBarState.Action(
                    iconRes = DrawableRes.listen,
                    text = resources.getString(StringIds.listenOffline),
                    onClick = it
                )
            },
            actions.playOnline?.let {
                ActionsBottomBarState.Action(
                    iconRes = DrawableRes.listen,
                    text = resources.getString(StringIds.listenOnline),
                    onClick = it
                )
            },
            actions.pause?.let {
                ActionsBottomBarState.Action(
                    iconRes = DrawableRes.pause,
                    text = resources.getString(StringIds.pauseDownload),
                    onClick = it
                )
            },
            actions.download?.let {
                // Download shows the Wi-Fi notice before running the presenter's callback.
                ActionsBottomBarState.Action(
                    iconRes = DrawableRes.download,
                    text = resources.getString(StringIds.download),
                    onClick = {
                        showDownloadsDialog()
                        it()
                    }
                )
            },
            actions.resume?.let {
                // Resume uses the same order as download: notice first, then the callback.
                ActionsBottomBarState.Action(
                    iconRes = DrawableRes.download,
                    text = resources.getString(StringIds.resumeDownload),
                    onClick = {
                        showDownloadsDialog()
                        it()
                    }
                )
            },
            actions.delete?.let {
                ActionsBottomBarState.Action(
                    iconRes = DrawableRes.delete,
                    text = resources.getString(StringIds.deleteDownload),
                    onClick = it
                )
            },
        )
        val state = ActionsBottomBarState(actions = moreActions)
        // showOrUpdateBottomSheet reuses an open sheet for the new action list; closing the sheet
        // calls actions.dismiss, and the holder's own callback dismisses the current dialog.
        dialogsHolder.showOrUpdateBottomSheet(
            state = state,
            layoutRes = LayoutIds.actionsBottomBar,
            themeRes = 0,
            stateClass = ActionsBottomBarState::class,
            onDismiss = actions.dismiss,
            skipCollapsedState = false,
            createHolder = {
                    ActionsBottomBarHolder(it) { dialogsHolder.dismissCurrent() }
            },
        )
    }

    private fun navigateBack(view: View) {
        activity.finishSafely()
    }

    private fun showDownloadsDialog() {
        dialogsHolder.notifyIfWiFiUnavailable(resources)
    }

    private fun onDownloadAllClick() {
        // When the state is not Content, the method returns before the Wi-Fi notice is shown.
        val content = state as? ScreenState.Content ?: return
        showDownloadsDialog()
        content.onDownloadAllClick()
    }

    private fun onPartClick(item: AudioshowDetails.PartWithPlaybackState) {
        (state as? ScreenState.Content)?.onPartClick?.invoke(item.part)
    }

    /**
     * There are three cases: a download owned by another profile shows the unavailable dialog and
     * stops; no download yet shows the Wi-Fi notice and then calls the presenter; a download owned
     * by the current profile goes straight to the presenter.
     */
    private fun onPartDownloadClick(item: AudioshowDetails.Part) {
        val content = state as? ScreenState.Content ?: return
        when {
            // The existing download belongs to another user
            item.downloadInfo?.matchesUser(AccessTokenStore.profileId) == false -> {
                showUnavailableForUser(item.id)
                return
            }
            item.downloadInfo == null -> showDownloadsDialog()
        }
        content.onPartDownloadClick(item)
    }

    private fun onPartPauseClick(item: AudioshowDetails.Part) {
        (state as? ScreenState.Content)?.onPartPauseClick?.invoke(item)
    }

    private fun onPartPlayClick(item: AudioshowDetails.Part) {
        (state as? ScreenState.Content)?.onPartPlayClick?.invoke(item)
    }

    fun showUnavailableForUser(partId: String) {
        // Confirming the dialog asks the presenter to delete the downloaded part; after detach the
        // presenter is null and nothing is deleted.
        dialogsHolder.showUnavailableForUser({ presenter?.deleteDownloadedPart(partId) })
    }
}
