/*
 * Renders an AudioShowState into a toolbar, a RecyclerView of parts and an empty label, and
 * forwards clicks to the presenter. The screen has two modes chosen by markedToDeleteIds: null
 * means normal browsing, a non-null set means delete mode. Every callback goes through
 * presenter?., so clicks that arrive while no presenter is attached do nothing. Alerts go through
 * ScreenDialogsHolder.
 */
package com.talnemex.smartphone.screens.downloads.audioshow

import android.app.Activity
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.android.recycler.disableChangeAnimations
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.register
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.smartphone.DrawableRes
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.smartphone.features.downloads.DownloadItem
import com.talnemex.smartphone.features.downloads.showUnavailableForUser
import com.talnemex.smartphone.screens.downloads.main.WithDeleteMark
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.navigation.Router

class DownloadedAudioshowPartsView(
    inflater: LayoutProvider,
    override val router: Router,
    private val dialogHelper: ScreenDialogsHolder,
    private val activity: Activity
) : MvpView<AudioShowView>(), AudioShowScreen {

    private val rootView = inflater.inflate(LayoutIds.audioshowParts)

    private val toolbar: Toolbar = rootView.findViewById(ResourceIds.toolbar)
    private val list: RecyclerView = rootView.findViewById(ResourceIds.list)
    private val emptyLabel: TextView = rootView.findViewById(ResourceIds.emptyLabel)

    /**
     * Enters delete mode with no row preselected; it is shown only outside delete mode and when
     * there is at least one part.
     */
    private val clearMenuItem = toolbar.menu.add(StringIds.delete).apply {
        setIcon(DrawableRes.clearIcon)
        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        setOnMenuItemClickListener {
            presenter?.startDeleteMode()
            true
        }
    }

    private val searchMenuItem = toolbar.menu.add(StringIds.search).apply {
        setIcon(DrawableRes.searchIcon)
        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        setOnMenuItemClickListener {
            presenter?.goToSettings()
            true
        }
    }

    private val selectMenuItem = toolbar.menu.add(StringIds.select).apply {
        setIcon(DrawableRes.selectIcon)
        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        setOnMenuItemClickListener {
            presenter?.refreshAllExpirationDates()
            true
        }
    }

    /**
     * Has no icon and stays hidden until showState enters delete mode; it asks the presenter to
     * delete every marked row.
     */
    private val deleteMenuItem = toolbar.menu.add(StringIds.delete).apply {
        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        setOnMenuItemClickListener {
            presenter?.deleteMarkedItems()
            true
        }
        isVisible = false
    }

    private fun onNavigationClick() {
        // Guarded so a repeated tap on navigation does not call finish again while the activity is
        // already closing.
        if (!activity.isFinishing) activity.finish()
    }

    /**
     * Each row is a WithDeleteMark wrapping a part, so a click unwraps item.item.item to reach the
     * DownloadItem the presenter expects.
     */
    private val adapter =
        DiffAdapter.create {
            register(WithDeleteMark::class.java, LayoutIds.audioshowPart,
                dependencies, false, {
                    AudioShowViewHolder(
                        it,
                        onItemClick = { item -> presenter?.onDownloadItemClick(item.item.item) },
                        onLongClick = ::onLongClick
                    )
                }, null)
        }

    /**
     * A long press enters delete mode with the pressed row's id, which may be null.
     */
    private fun onLongClick(id: String?) {
        presenter?.startDeleteMode(id)
    }

    init {
        toolbar.setNavigationOnClickListener { onNavigationClick() }
        list.adapter = adapter
        // Rows rebound with a changed mark update without a change animation.
        list.disableChangeAnimations()
    }

    override fun showState(state: AudioShowState) {
        val markedIds = state.markedToDeleteIds
        // Example: marked ids {a, b} show only the delete item and the title reads the selected
        // count for 2. With null, three parts and haveDownloadsToRefresh set, the delete item is
        // hidden and the other three are shown.
        deleteMenuItem.isVisible = markedIds != null
        searchMenuItem.isVisible = markedIds == null
        clearMenuItem.isVisible = markedIds == null && state.parts.isNotEmpty()
        selectMenuItem.isVisible = state.haveDownloadsToRefresh && markedIds == null

        emptyLabel.setVisible(state.parts.isEmpty())

        if (markedIds == null) {
            toolbar.setNavigationIcon(DrawableRes.backIcon)
            toolbar.title = state.audioshowName
            toolbar.subtitle = null
        } else {
            // Removing the navigation icon in delete mode also removes the back action, so delete
            // mode has no way out through that button.
            toolbar.navigationIcon = null
            toolbar.title = resources.getString(StringIds.selectedCount, markedIds.size)
            toolbar.subtitle = null
        }
        // The current marked set, or null in normal mode, is passed into every row so each row can
        // tell whether it is marked.
        adapter.setItems(state.parts.map { WithDeleteMark.create(it, markedIds) })
    }

    override fun showExpiredDialogFor(item: DownloadItem) {
        dialogHelper.showAlertOnce {
            setTitle(StringIds.expiredTitle)
            // An expired item gets a delete-or-cancel choice that deletes only this id. Any other
            // item gets an unavailable message with only OK.
            if (item.info.isExpired) {
                setMessage(StringIds.expiredMessage)
                setPositiveButton(StringIds.deleteButton) { _, _ ->
                    presenter?.deleteByIds(listOf(item.id))
                }
                setNegativeButton(android.R.string.cancel, null)
            } else {
                setMessage(StringIds.unavailableMessage)
                setPositiveButton(android.R.string.ok, null)
            }
        }
    }

    override fun showUnavailableForUser(item: DownloadItem.AudioShowPartItem) {
        // The user can delete this part or open the details page of the whole show, found by its
        // showId.
        dialogHelper.showUnavailableForUser(
            onDeleteItem = { presenter?.deleteByIds(listOf(item.id)) },
            onGoToContent = {
                router.showContentDetails(ContentIdentity.audioshow(item.showId))
            }
        )
    }

    override fun showPermissionDeniedDialog() {
        dialogHelper.showAlertOnce {
            setTitle(StringIds.permissionDenied)
            setPositiveButton(android.R.string.ok, null)
        }
    }
}
