/*
 * Renders the download-series screen from a State snapshot: toolbar title and overflow actions, an
 * optional season tab strip, one pager page per season, and an optional bottom sheet or alert.
 * Menu, navigation, season-page and dialog actions are forwarded to the presenter through a
 * nullable reference, so actions arriving while no presenter is set do nothing. The three
 * bulk-action menu items start hidden and are shown only by renderState, so no bulk action can be
 * chosen before a state has been rendered.
 */
package com.talnemex.smartphone.screens.downloads.series

import android.app.Activity
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.smartphone.features.downloads.notifyIfWiFiUnavailable
import com.talnemex.smartphone.features.downloads.showUnavailableForUser
import com.talnemex.utils.ItemPagerAdapter
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.holders.ActionsBottomBarHolder
import com.talnemex.v3.items.ActionsBottomBarState
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.TabLayoutTv5
import com.talnemex.widgets.ViewPagerTv6

class DownloadSeriesView(
    inflater: LayoutProvider,
    private val activity: Activity,
    private val dialogsHolder: ScreenDialogsHolder,
    val router: Router
) : MvpView<DownloadSeriesPresenter>() {

    /**
     * Property initializers run in order, so the layout must be inflated before the toolbar, pager
     * and tabs are looked up in it.
     */
    private val rootView = inflater.inflate(LayoutIds.activityDownloadSeries)
    private val toolbar = rootView.findViewById<Toolbar>(ResourceIds.toolbar)
    private val viewPager = rootView.findViewById<ViewPagerTv6>(ResourceIds.viewPager)
    private val tabLayout = rootView.findViewById<TabLayoutTv5>(ResourceIds.tabs)

    private val deleteAllItem: MenuItem
    private val pauseAllItem: MenuItem
    private val resumeAllItem: MenuItem

    /**
     * Each season becomes one pager page, titled with its number through the seasonNumber string;
     * for example, season 2 is formatted with "2".
     */
    private val seasonsAdapter = ItemPagerAdapter<DownloadsSeason>(
        layoutId = LayoutIds.itemDownloadsSeason,
        createViewHolder = { itemView, position ->
            DownloadsSeasonViewHolder(
                itemView = itemView,
                position = position,
                onEpisodeClick = ::onEpisodeClick,
                onDownloadSeasonClick = ::onDownloadSeasonClick
            )
        },
        getTitle = { season -> rootView.context.getString(StringIds.seasonNumber, season.number.toString()) }
    )

    private var state: State? = null

    init {
        // Items are added directly to the toolbar's own menu. They start hidden, and
        // SHOW_AS_ACTION_NEVER keeps them in the overflow rather than as icons.
        deleteAllItem = toolbar.menu.add(StringIds.deleteAll).apply {
            isVisible = false
            setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            setOnMenuItemClickListener(::handleDeleteAllClick)
        }
        pauseAllItem = toolbar.menu.add(StringIds.pauseAll).apply {
            isVisible = false
            setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            setOnMenuItemClickListener(::handlePauseAllClick)
        }
        resumeAllItem = toolbar.menu.add(StringIds.resumeAll).apply {
            isVisible = false
            setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            setOnMenuItemClickListener(::handleResumeAllClick)
        }
        toolbar.subtitle = resources.getString(StringIds.downloads)
        toolbar.setNavigationOnClickListener(::onNavigationClick)
        tabLayout.setupWithViewPager(viewPager)
        viewPager.adapter = seasonsAdapter
    }

    private fun onNavigationClick(view: View) {
        // Skips calling finish again when the activity is already closing, for example after a
        // second tap on the button.
        if (!activity.isFinishing) {
            activity.finish()
        }
    }

    private fun handleDeleteAllClick(item: MenuItem): Boolean {
        // Returns true so the menu treats the click as handled, even when no presenter is set.
        presenter?.deleteAll()
        return true
    }

    private fun handlePauseAllClick(item: MenuItem): Boolean {
        presenter?.pauseAll()
        return true
    }

    private fun handleResumeAllClick(item: MenuItem): Boolean {
        presenter?.resumeAll()
        return true
    }

    fun showDownloadsDialog() {
        dialogsHolder.notifyIfWiFiUnavailable(resources)
    }

    private fun onDownloadSeasonClick(season: DownloadsSeason) {
        // The Wi-Fi notice is raised before the presenter is asked to download the season.
        showDownloadsDialog()
        presenter?.onDownloadSeasonClick(season)
    }

    private fun onEpisodeClick(episode: DownloadsEpisode) {
        presenter?.onEpisodeClick(episode)
    }

    fun renderState(state: State) {
        this.state = state
        toolbar.title = state.title
        deleteAllItem.isVisible = state.canDeleteAll
        resumeAllItem.isVisible = state.canResumeAll
        pauseAllItem.isVisible = state.canPauseAll
        tabLayout.setVisible(state.shouldShowSeasonsTabsView)
        // Visibility of the three menu items and of the tab strip is reset on every render, so a
        // false flag hides something that an earlier state showed.
        seasonsAdapter.setItems(state.seasons)

        // The overlay is applied on every render. Null does nothing here, so this call never
        // dismisses a dialog that is already shown.
        when (val overlay = state.overlay) {
            is Overlay.ActionsList -> {
                dialogsHolder.showOrUpdateBottomSheet(
                    overlay.bottomBar,
                    LayoutIds.actionsBottomBar,
                    0,
                    ActionsBottomBarState::class,
                    overlay.onDismiss,
                    false
                ) {
                    // The sheet's holder receives dismissCurrent, so an action inside the sheet
                    // can close it.
                    ActionsBottomBarHolder(it, dialogsHolder::dismissCurrent)
                }
            }
            is Overlay.Alert -> {
                dialogsHolder.showAlertByState(overlay.dialog)
            }
            null -> Unit
        }
    }

    fun showUnavailableForUser(episodeId: String) {
        // The episode id is captured in the lambda handed to the dialog; that lambda asks the
        // presenter to delete the episode.
        dialogsHolder.showUnavailableForUser({
            presenter?.deleteEpisode(episodeId)
        })
    }

    /**
     * A complete snapshot of the screen. renderState applies every field each time rather than
     * merging it with the previous state.
     */
    data class State(
        val seasons: List<DownloadsSeason>,
        val title: String,
        val shouldShowSeasonsTabsView: Boolean,
        val canDeleteAll: Boolean,
        val canResumeAll: Boolean,
        val canPauseAll: Boolean,
        val overlay: Overlay?
    )

    /**
     * A state carries at most one overlay: an actions bottom sheet with its dismiss callback, or
     * an alert.
     */
    sealed class Overlay {
        data class ActionsList(val bottomBar: ActionsBottomBarState, val onDismiss: () -> Unit) : Overlay()
        data class Alert(val dialog: AlertDialogState) : Overlay()
    }
}
