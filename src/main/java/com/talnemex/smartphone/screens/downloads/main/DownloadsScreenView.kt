/*
 * Drives the downloads screen: it inflates a layout with a toolbar, a list and an empty-state
 * label, adds three toolbar actions and registers one row type per list entry kind. The presenter
 * pushes a State into render, which switches the toolbar between normal and selection mode and
 * rebuilds the list as two sections, active then completed, each with a header. Row taps, long
 * taps, header taps and menu taps go to the presenter when one is attached. The show methods open
 * dialogs whose callbacks either navigate through the router or ask the presenter to delete or
 * refresh a download.
 */
package com.talnemex.smartphone.screens.downloads.main

import android.app.Activity
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.android.recycler.disableChangeAnimations
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.DiffAdapterFactory
import com.talnemex.difflist.ItemKey
import com.talnemex.difflist.ViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.smartphone.DrawableRes
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.smartphone.features.downloads.DownloadItem
import com.talnemex.smartphone.features.downloads.notifyIfWiFiUnavailable
import com.talnemex.smartphone.features.downloads.showExpiredAndCannotConnectDialogFor
import com.talnemex.smartphone.features.downloads.showExpiredDialogFor
import com.talnemex.smartphone.features.downloads.showSubscriptionInactiveDialog
import com.talnemex.smartphone.features.downloads.showUnavailableForUser
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.Image
import com.talnemex.v3.navigation.Router
import java.util.Date

class DownloadsScreenView(
    inflater: LayoutProvider,
    val router: Router,
    private val activity: Activity,
    private val dialogHelper: ScreenDialogsHolder
) : MvpView<DownloadsScreenPresenter>() {
    /**
     * Property initializers and the two init blocks run in declaration order, so these views exist
     * before the menu items and adapter below use them.
     */
    private val rootView = inflater.inflate(LayoutIds.screenDownloads)
    private val toolbar = rootView.findViewById<Toolbar>(ResourceIds.toolbar)
    private val recyclerView = rootView.findViewById<RecyclerView>(ResourceIds.list)
    private val emptyLabel = rootView.findViewById<TextView>(ResourceIds.emptyLabel)

    /**
     * These four are assigned only in the first init block, which is why they are declared without
     * initializers.
     */
    private val selectModeItem: MenuItem
    private val searchItem: MenuItem
    private val confirmDeleteItem: MenuItem
    private val adapter: DiffAdapter

    init {
        // Enters selection mode with no row preselected; render hides it while selecting or when
        // both lists are empty.
        selectModeItem = toolbar.menu.add(StringIds.delete).apply {
            setIcon(DrawableRes.icDelete)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener(::onSelectClick)
        }

        // Opens settings through the presenter and is hidden while selection mode is active.
        searchItem = toolbar.menu.add(StringIds.settings).apply {
            setIcon(DrawableRes.icSettings)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener(::onSearchClick)
        }

        // Has no icon and starts hidden; render shows it only while markedToDeleteIds is non-null.
        confirmDeleteItem = toolbar.menu.add(StringIds.delete).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener(::onConfirmDeleteClick)
            setVisible(false)
        }

        // Each registration binds one row class to a layout and a view holder, and every row is
        // wrapped with a delete mark.
        adapter = DiffAdapter.create {
            registerWithDeleteMark<Header>(LayoutIds.itemDownloadsHeader) {
                // A null mark means the list is not in selection mode, so the tap does nothing;
                // otherwise it toggles the whole section. For example, a marked completed header
                // calls selectCompleted(false).
                DeleteMarkViewHolder(it) { header ->
                    header.markedToDelete?.let { marked ->
                        if (header.item.completed) {
                            presenter?.selectCompleted(!marked)
                        } else {
                            presenter?.selectAllPending(!marked)
                        }
                    }
                }
            }

            registerWithDeleteMark<ListItem.SeriesItem>(LayoutIds.itemDownload) {
                // Series rows pass the whole SeriesItem to the presenter, not a single download.
                FinishedItemViewHolder(it, this@DownloadsScreenView::onLongClick, { presenter?.onSeriesClick(it.item) })
            }

            registerWithDeleteMark<ListItem.MovieItem>(LayoutIds.itemDownload) {
                // The row wraps a DownloadItem.MovieItem, so the click passes the inner download.
                ActiveItemViewHolder(it, this@DownloadsScreenView::onLongClick, { presenter?.onDownloadItemClick(it.item.item) })
            }

            registerWithDeleteMark<ListItem.AudioshowItem>(LayoutIds.itemDownloadAudio) {
                ShortItemViewHolder(it, this@DownloadsScreenView::onLongClick, { presenter?.onAudioshowClick(it.item) })
            }

            // Movie, episode and audio-part downloads share one view holder type and one click
            // path; only the layout differs for audio parts.
            registerWithDeleteMark<DownloadItem.MovieItem>(LayoutIds.itemDownload) {
                DownloadItemViewHolder(it, this@DownloadsScreenView::onLongClick, { presenter?.onDownloadItemClick(it.item) })
            }

            registerWithDeleteMark<DownloadItem.EpisodeItem>(LayoutIds.itemDownload) {
                DownloadItemViewHolder(it, this@DownloadsScreenView::onLongClick, { presenter?.onDownloadItemClick(it.item) })
            }

            registerWithDeleteMark<DownloadItem.AudioShowPartItem>(LayoutIds.itemDownloadAudio) {
                DownloadItemViewHolder(it, this@DownloadsScreenView::onLongClick, { presenter?.onDownloadItemClick(it.item) })
            }
        }
    }

    /**
     * Created once and reused on every render; the completed section uses the instance built with
     * true and the active section the one built with false, which is what the header click handler
     * branches on.
     */
    private val unmarkedHeader = Header(false)
    private val markedHeader = Header(true)

    /**
     * Runs after the first init block, so the adapter is already assigned when it is attached to
     * the list.
     */
    init {
        toolbar.setNavigationOnClickListener(::onNavigationClick)
        recyclerView.adapter = adapter
        recyclerView.disableChangeAnimations()
    }

    private fun onNavigationClick(view: View) {
        // Skips a second finish call when the navigation button is tapped again while the activity
        // is already closing.
        if (!activity.isFinishing) {
            activity.finish()
        }
    }

    /**
     * Returning true marks the menu tap as handled.
     */
    private fun onConfirmDeleteClick(i: MenuItem): Boolean {
        presenter?.deleteMarkedItems()
        return true
    }

    /**
     * Starts selection with the long-pressed row's id already marked.
     */
    private fun onLongClick(id: String) {
        presenter?.startSelection(id)
    }

    private fun onSearchClick(i: MenuItem): Boolean {
        presenter?.goToSettings()
        return true
    }

    private fun onSelectClick(i: MenuItem): Boolean {
        presenter?.startSelection()
        return true
    }

    /**
     * The first callback refreshes the expiration date and the second deletes the download; both
     * go through doWhenPresenterReady rather than calling the presenter directly.
     */
    fun showExpiredDialogFor(item: DownloadItem) {
        dialogHelper.showExpiredDialogFor(item, {
            doWhenPresenterReady { refreshExpirationDate(item) }
        }) {
            doWhenPresenterReady { deleteDownload(item.id) }
        }
    }

    /**
     * Only forwards to notifyIfWiFiUnavailable with this view's resources.
     */
    fun showDeleteConfirmation() {
        dialogHelper.notifyIfWiFiUnavailable(resources)
    }

    /**
     * A null markedToDeleteIds means normal mode; any non-null set, even an empty one, means
     * selection mode.
     */
    fun render(state: State) {
        val markedToDeleteIds = state.markedToDeleteIds

        // For example, with two ids marked, confirm is visible, settings and the delete icon are
        // hidden, and the title shows the selected-count string with 2.
        confirmDeleteItem.setVisible(markedToDeleteIds != null)
        searchItem.setVisible(markedToDeleteIds == null)
        selectModeItem.setVisible(
            markedToDeleteIds == null &&
            (state.activeDownloads.isNotEmpty() || state.completedDownloads.isNotEmpty())
        )

        // The empty label appears only when both sections are empty.
        emptyLabel.setVisible(state.activeDownloads.isEmpty() && state.completedDownloads.isEmpty())

        if (markedToDeleteIds == null) {
            toolbar.setNavigationIcon(DrawableRes.icArrowBack)
            toolbar.setTitle(StringIds.downloads)
        } else {
            // Removing the navigation icon leaves no back action while selecting.
            toolbar.setNavigationIcon(null)
            toolbar.setTitle(resources.getString(StringIds.selectedCount, markedToDeleteIds.size))
        }

        // Order is active header, active rows, completed header, completed rows; a header is
        // skipped when its section is empty, because takeIf yields null and listOfNotNull drops
        // it.
        adapter.setItems(
            listOfNotNull(
                takeIf { state.activeDownloads.isNotEmpty() }?.let {
                    // A header's mark is null outside selection, otherwise true if any id in its
                    // section is marked. For active ids a and b with {b} marked, the header is
                    // true.
                    WithDeleteMark(unmarkedHeader, markedToDeleteIds?.let { allIds -> state.activeDownloads.any { allIds.contains(it.id) } })
                },
                *state.activeDownloads.map { WithDeleteMark.create(it, markedToDeleteIds) }.toTypedArray(),
                takeIf { state.completedDownloads.isNotEmpty() }?.let {
                    WithDeleteMark(markedHeader, markedToDeleteIds?.let { allIds -> state.completedDownloads.any { allIds.contains(it.id) } })
                },
                *state.completedDownloads.map { WithDeleteMark.create(it, markedToDeleteIds) }.toTypedArray()
            )
        )
    }

    /**
     * Entries of the completed section; id and rawKey come from ItemKey.
     */
    sealed class ListItem : ItemKey {
        abstract val name: String

        data class SeriesItem(
            override val id: String,
            override val rawKey: String?,
            override val name: String,
            val preview: Image?,
            val downloadedEpisodesCount: Int,
            val expiredEpisodesCount: Int
        ) : ListItem()

        data class AudioshowItem(
            override val id: String,
            override val rawKey: String?,
            override val name: String,
            val cover: Image?,
            val downloadedPartsCount: Int
        ) : ListItem()

        /**
         * Wraps a movie download together with its expiry date and takes id, rawKey and name from
         * the wrapped download.
         */
        data class MovieItem(
            val item: DownloadItem.MovieItem,
            val expiresAt: Date?
        ) : ListItem() {
            override val id: String
                get() = item.id

            override val rawKey: String?
                get() = item.rawKey

            override val name: String
                get() = item.name
        }
    }

    /**
     * Compares by its three fields, so two states built from equal lists and sets are equal.
     */
    class State(val activeDownloads: List<DownloadItem>, val completedDownloads: List<ListItem>, val markedToDeleteIds: Set<String>?) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is State) return false

            if (activeDownloads != other.activeDownloads) return false
            if (completedDownloads != other.completedDownloads) return false
            if (markedToDeleteIds != other.markedToDeleteIds) return false

            return true
        }

        override fun hashCode(): Int {
            var result = activeDownloads.hashCode()
            result = 31 * result + completedDownloads.hashCode()
            // A null marked set adds 0, so it hashes differently from most non-empty sets but may
            // collide with an empty one.
            result = 31 * result + (markedToDeleteIds?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "State(activeDownloads=$activeDownloads, completedDownloads=$completedDownloads, markedToDeleteIds=$markedToDeleteIds)"
        }

    }

    /**
     * Offers only a delete action for the expired download.
     */
    fun showExpiredAndCannotConnectDialogFor(item: DownloadItem) {
        dialogHelper.showExpiredAndCannotConnectDialogFor(item) {
            doWhenPresenterReady { deleteDownload(item.id) }
        }
    }

    /**
     * The first callback opens subscriptions through the router and the second deletes the
     * download.
     */
    fun showSubscriptionInactiveDialog(item: DownloadItem) {
        dialogHelper.showSubscriptionInactiveDialog(item, {
            router.showSubscriptions()
        },
        {
            doWhenPresenterReady { deleteDownload(item.id) }
        })
    }

    /**
     * The first callback deletes by the key's id. The second plays an episode directly and, for
     * any other content type, opens its details with a key made by ItemKey.of.
     */
    fun showUnavailableForUser(idAndSlug: ItemKey, identity: ContentIdentity) {
        dialogHelper.showUnavailableForUser({
            doWhenPresenterReady { deleteDownload(idAndSlug.id) }
        }, {
            when (identity.type) {
                ContentIdentity.Type.EPISODE -> {
                    router.playItem(identity, idAndSlug = idAndSlug)
                }
                else -> {
                    router.showContentDetails(identity, ItemKey.of(idAndSlug))
                }
            }
        })
    }
}
