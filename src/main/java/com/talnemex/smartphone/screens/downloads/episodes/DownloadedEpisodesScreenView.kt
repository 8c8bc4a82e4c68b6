/*
 * Displays the downloaded episodes of one series, grouped by season, with a selection mode for
 * deleting them. The view inflates its layout, adds four toolbar menu items and forwards each
 * click to the presenter through getPresenter(); the safe call skips the forward when
 * getPresenter() returns null. The presenter supplies a State to render. Render switches the menu
 * items and toolbar content on whether markedToDeleteIds is null, then flattens the episodes into
 * season headers and episode rows for the DiffAdapter. Dialog actions that need the presenter go
 * through doWhenPresenterReady, while the subscription actions call the router directly.
 */
package com.talnemex.smartphone.screens.downloads.episodes

import android.app.Activity
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.android.recycler.disableChangeAnimations
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.Identifiable
import com.talnemex.difflist.register
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.smartphone.DrawableRes
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.smartphone.features.downloads.DownloadItem
import com.talnemex.smartphone.features.downloads.showExpiredAndCannotConnectDialogFor
import com.talnemex.smartphone.features.downloads.showExpiredDialogFor
import com.talnemex.smartphone.features.downloads.showSubscriptionInactiveDialog
import com.talnemex.smartphone.features.downloads.showUnavailableForUser
import com.talnemex.smartphone.screens.downloads.main.WithDeleteMark
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.navigation.Router
import java.util.Date

class DownloadedEpisodesScreenView(
    inflater: LayoutProvider,
    private val router: Router,
    private val activity: Activity,
    private val dialogHelper: ScreenDialogsHolder
) : MvpView<DownloadedEpisodesScreenPresenter>() {
    private val rootView = inflater.inflate(LayoutIds.screen_downloaded_episodes)
    private val toolbar: Toolbar = rootView.findViewById(ResourceIds.toolbar)
    private val list: RecyclerView = rootView.findViewById(ResourceIds.list)
    private val emptyLabel: TextView = rootView.findViewById(ResourceIds.empty_label)

    /**
     * This item shows the delete icon but only starts selection mode; the marked items are
     * actually deleted through deleteMenuItem.
     */
    private val editMenuItem: MenuItem = toolbar.menu.add(StringIds.delete).apply {
        setIcon(DrawableRes.ic_delete)
        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        setOnMenuItemClickListener(::onEditClick)
    }
    /**
     * Opens settings through the presenter; render hides it while selection mode is active.
     */
    private val selectMenuItem: MenuItem = toolbar.menu.add(StringIds.settings).apply {
        setIcon(DrawableRes.ic_settings)
        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        setOnMenuItemClickListener(::onSelectClick)
    }
    private val refreshMenuItem: MenuItem = toolbar.menu.add(StringIds.refresh).apply {
        setIcon(DrawableRes.ic_refresh)
        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        setOnMenuItemClickListener(::onRefreshClick)
    }
    /**
     * Starts hidden, and render shows it only while a selection set exists; a click deletes every
     * marked item.
     */
    private val deleteMenuItem: MenuItem = toolbar.menu.add(StringIds.delete).apply {
        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        setOnMenuItemClickListener(::onDeleteClick)
        isVisible = false
    }

    private val adapter = DiffAdapter.Companion.create {
        // A header click passes true unless the season is already fully marked, so a season whose
        // mark is false or null gets marked, and a fully marked season gets unmarked.
        register<SeasonHeader>(
            LayoutIds.item_season_header,
            { view -> SeasonHeaderViewHolder(view) { getPresenter()?.setSeasonMarked(it.seasonNumber, it.markedToDelete != true) } }
        )
        // Tapping a row opens the underlying download item; a long press hands the row's id to
        // startSelection, which preselects it.
        register<WithDeleteMark<Episode>>(
            LayoutIds.item_downloaded_episode,
            { view -> EpisodeViewHolder(view, { getPresenter()?.onDownloadItemClick(it.item.item) }, ::onLongClick) }
        )
    }

    init {
        toolbar.setNavigationOnClickListener(::onNavigationClick)
        list.adapter = adapter
        list.disableChangeAnimations()
    }

    /**
     * The isFinishing check keeps finish from being called again on an activity that is already
     * closing.
     */
    private fun onNavigationClick(view: View) {
        activity.takeIf { !it.isFinishing }?.finish()
    }

    private fun onLongClick(id: String?) {
        getPresenter()?.startSelection(id)
    }

    /**
     * Each menu handler returns true so the click counts as consumed.
     */
    private fun onDeleteClick(item: MenuItem): Boolean {
        getPresenter()?.deleteMarkedItems()
        return true
    }

    private fun onRefreshClick(item: MenuItem): Boolean {
        getPresenter()?.refreshAllExpirationDates()
        return true
    }

    private fun onSelectClick(item: MenuItem): Boolean {
        getPresenter()?.goToSettings()
        return true
    }

    private fun onEditClick(item: MenuItem): Boolean {
        getPresenter()?.startSelection()
        return true
    }

    fun showExpiredDialogFor(item: DownloadItem) {
        // The first lambda refreshes every expiration date; the trailing lambda deletes only this
        // download.
        dialogHelper.showExpiredDialogFor(item, { doWhenPresenterReady { refreshAllExpirationDates() } }) {
            doWhenPresenterReady { deleteDownload(item) }
        }
    }

    fun getRouter() = router

    /**
     * A null markedToDeleteIds means normal mode, and any non-null set, even an empty one, means
     * selection mode. For example, with the set {a, b} only the delete item is visible, the
     * navigation icon is removed and the title shows the count 2.
     */
    fun render(state: State) {
        deleteMenuItem.isVisible = state.markedToDeleteIds != null
        selectMenuItem.isVisible = state.markedToDeleteIds == null
        editMenuItem.isVisible = state.markedToDeleteIds == null && state.episodes.isNotEmpty()
        refreshMenuItem.isVisible = state.haveDownloadsToRefresh && state.markedToDeleteIds == null
        emptyLabel.setVisible(state.episodes.isEmpty())

        if (state.markedToDeleteIds == null) {
            toolbar.setNavigationIcon(DrawableRes.ic_arrow_back)
            toolbar.setTitle(StringIds.downloads)
            toolbar.subtitle = state.seriesName
        } else {
            toolbar.navigationIcon = null
            toolbar.title = resources.getString(StringIds.selected_count, state.markedToDeleteIds.size)
            toolbar.subtitle = null
        }

        // Episodes are grouped by season, each group preceded by its season header
        state.episodes.map { WithDeleteMark.create(it, state.markedToDeleteIds) }
            .groupBy { it.item.item.seasonNumber ?: 0 }
            .toList()
            .sortedBy { it.first }
            .flatMap { (seasonNumber, episodes) ->
                val allItemsMarked = state.markedToDeleteIds?.let { episodes.all { it.markedToDelete == true } }
                // Episodes without a season number fall into group 0, which sorts first. The
                // header mark is null outside selection mode. In selection mode it is true only if
                // every episode in that season is marked: a season with three episodes and two
                // marked gets false.
                listOf(
                    SeasonHeader(
                        seasonNumber = seasonNumber,
                        markedToDelete = allItemsMarked
                    )
                ) + episodes
            }
            .let { adapter.setItems(it) }
    }

    /**
     * This dialog offers only deletion, routed through the presenter.
     */
    fun showExpiredAndCannotConnectDialogFor(item: DownloadItem) {
        dialogHelper.showExpiredAndCannotConnectDialogFor(item) { doWhenPresenterReady { deleteDownload(item) } }
    }

    /**
     * Opening subscriptions goes straight to the router and does not wait for the presenter.
     */
    fun showSubscriptionInactiveDialog(item: DownloadItem) {
        dialogHelper.showSubscriptionInactiveDialog(
            item = item,
            goToContent = {
                router.showSubscriptions()
            },
            deleteDownload = {
                doWhenPresenterReady { deleteDownload(item) }
            }
        )
    }

    /**
     * The item is used only by the delete action; the dialog itself does not receive it.
     */
    fun showUnavailableForUser(item: DownloadItem.EpisodeItem) {
        dialogHelper.showUnavailableForUser(
            onDeleteItem = { doWhenPresenterReady { deleteDownload(item) } },
            onGoToContent = {
                router.showSubscriptions()
            }
        )
    }

    /**
     * markedToDeleteIds is the switch between browsing and selection mode, and render checks it
     * for null rather than for emptiness.
     */
    data class State(
        val episodes: List<Episode>,
        val seriesName: String?,
        val haveDownloadsToRefresh: Boolean,
        val markedToDeleteIds: Set<String>?
    )

    data class Episode(
        val item: DownloadItem.EpisodeItem,
        val expiresAt: Date?
    ) : Identifiable {
        /**
         * The identity is the download item's id, so two Episode values for the same download
         * share an id even if their expiresAt values differ.
         */
        override val id: String
            get() = item.id
    }
}
