/*
 * Renders the continue-watching grid and toolbar and turns user actions into presenter calls. The
 * fragment builds it and later passes the inflated menu to setupMenu. Each State given to render
 * has its identifiable items wrapped with their delete marks, switches the toolbar and the edit
 * and delete menu items between browsing and marking mode, and reaches the grid through
 * ItemsListView. A non-null markedToDeleteIds set means marking mode: item taps toggle marks
 * instead of opening details, and the delete item calls deleteMarkedItems.
 */
package com.talnemex.smartphone.screens.continuewatching

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.android.recycler.addOnEndReachedListener
import app.items.chunks.ItemsListState
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.Identifiable
import com.talnemex.difflist.ItemKey
import com.talnemex.difflist.register
import com.talnemex.difflist.DefaultViewHolder
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.ColorResources
import com.talnemex.smartphone.DrawableRes
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.smartphone.screens.downloads.main.WithDeleteMark
import com.talnemex.smartphone.screens.downloads.main.registerWithDeleteMark
import com.talnemex.utils.DiffAdapterUtils
import com.talnemex.v3.holders.ContentItemViewHolder
import com.talnemex.v3.holders.ProgressItemViewHolder
import com.talnemex.v3.interactors.offline.MayOfflineState
import com.talnemex.v3.items.ContentListItem
import com.talnemex.v3.items.Placeholder
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.view.ItemsListView
import com.talnemex.v3.viewholders.TitleViewHolder
import com.talnemex.widgets.AppCompatProgressBar

class ContinueWatchingView(
    view: View, private val router: Router, private val title: String?
) : MvpView<ContinueWatchingPresenter>() {
    private val listView: ItemsListView
    private val toolbar: Toolbar

    /**
     * Held from setupMenu so render can toggle visibility; null before the menu exists and after
     * detach, in which case updates are skipped.
     */
    private var editMenuItem: MenuItem? = null
    private var deleteMenuItem: MenuItem? = null

    init {
        listView = ItemsListView(
            view.findViewById<RecyclerView>(ResourceIds.grid),
            view.findViewById<AppCompatProgressBar>(ResourceIds.loadingIndicator),
            view.findViewById<TextView>(ResourceIds.offlineLabel),
            router,
            createAdapter = { createAdapter() }
        )
        toolbar = view.findViewById(ResourceIds.toolbar)

        // Reaching the end of the grid asks the presenter for the next page (its cancelPagination
        // requests the next chunk).
        view.findViewById<RecyclerView>(ResourceIds.grid).addOnEndReachedListener {
            presenter?.cancelPagination()
        }
    }

    override fun onPresenterDetached() {
        super.onPresenterDetached()
        // Released so the view keeps no menu references once the presenter is gone; setupMenu sets
        // them again the next time the menu is created.
        editMenuItem = null
        deleteMenuItem = null
    }

    /**
     * Both items must exist in the menu passed in; edit starts visible and delete starts hidden
     * until marking mode begins.
     */
    fun setupMenu(menu: Menu) {
        menu.findItem(ResourceIds.menuEdit).run {
            setOnMenuItemClickListener(onEditClick)
            icon.tintIcon()
            editMenuItem = this
        }

        menu.findItem(ResourceIds.menuDelete).run {
            setOnMenuItemClickListener(onConfirmDeleteClick)
            isVisible = false
            icon.tintIcon()
            deleteMenuItem = this
        }
    }

    fun render(state: State) {
        val listState = ItemsListState(state.items.items.map {
            if (it is Identifiable) {
                WithDeleteMark.create(it, state.markedToDeleteIds)
            } else {
                it
            }
        }, state.items.isLoading)

        // A non-null but empty set still counts as marking mode here, so delete shows and edit
        // hides.
        updateMenuItems(state.markedToDeleteIds != null)
        // Unlike the menu, the toolbar only switches once something is marked; for example two
        // marked ids remove the navigation icon and show the selectedCount text formatted with 2.
        if (state.markedToDeleteIds.isNullOrEmpty()) {
            toolbar.setNavigationIcon(DrawableRes.navigationIcon)
            toolbar.navigationIcon.tintIcon()
            toolbar.title = title
        } else {
            toolbar.navigationIcon = null
            toolbar.title = resources.getString(StringIds.selectedCount, state.markedToDeleteIds.size)
            toolbar.subtitle = null
        }

        // Always passed as not offline, so the list state is shown as it is.
        listView.showOfflineState(
            MayOfflineState(
                false,
                listState
            )
        )
    }

    private fun <T : ContentListItem> handleItemClick(item: WithDeleteMark<T>) {
        // A null mark means browsing mode: movies and episodes open their details, and other item
        // kinds do nothing.
        if (item.markedToDelete == null) {
            when (val itemData = item.item) {
                is ContentListItem.Movie -> router.showContentDetails(itemData.item.contentIdentity, ItemKey.of(itemData.item))
                is ContentListItem.Episode -> router.showContentDetails(itemData.item.contentIdentity, ItemKey.of(itemData.item))
                else -> {
                }
            }
        } else {
            presenter?.toggleMarked(item.id)
        }
    }

    private fun Drawable?.tintIcon() = this?.let { icon ->
        icon.mutate()
        icon.setColorFilter(
            ContextCompat.getColor(
                toolbar.context,
                ColorResources.iconTint
            ), PorterDuff.Mode.SRC_ATOP
        )
    }

    private fun updateMenuItems(hasItemsMarkedToDelete: Boolean) {
        editMenuItem?.isVisible = !hasItemsMarkedToDelete
        deleteMenuItem?.isVisible = hasItemsMarkedToDelete
    }

    /**
     * Movies use the progress layout and episodes the content layout, both wrapped for delete
     * marks and routed to handleItemClick; titles and placeholders get plain holders.
     */
    private fun createAdapter() = DiffAdapter.create {
        // Deletable items are matched by the exact class of the wrapped item
        with(DiffAdapterUtils) {
            registerWithDeleteMark<ContentListItem.Movie>(LayoutIds.itemDeletableProgress) {
                DeletableItemViewHolder(
                    it,
                    ProgressItemViewHolder(it)
                ) { item -> handleItemClick(item) }
            }

            registerWithDeleteMark<ContentListItem.Episode>(LayoutIds.itemDeletableContent) {
                DeletableItemViewHolder(
                    it,
                    ContentItemViewHolder(it)
                ) { item -> handleItemClick(item) }
            }
        }

        register(LayoutIds.itemTitle, true, { TitleViewHolder(it) })

        register<Placeholder>(LayoutIds.itemPlaceholder) { DefaultViewHolder(it) }
    }

    private val onEditClick = MenuItem.OnMenuItemClickListener {
        presenter?.startMarking()
        // Returning true marks the click as handled.
        true
    }

    private val onConfirmDeleteClick = MenuItem.OnMenuItemClickListener {
        presenter?.deleteMarkedItems()
        true
    }

    /**
     * Value holder for one render; equals and hashCode cover both fields, so states with the same
     * items and marks compare equal.
     */
    class State(items: ItemsListState<*>, markedToDeleteIds: Set<String>?) {
        val items: ItemsListState<Any> = items as ItemsListState<Any>
        val markedToDeleteIds: Set<String>? = markedToDeleteIds

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is State) return false

            if (items != other.items) return false
            if (markedToDeleteIds != other.markedToDeleteIds) return false
            return true
        }

        override fun hashCode(): Int {
            var result = items.hashCode()
            result = 31 * result + (markedToDeleteIds?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "State(items=$items, markedToDeleteIds=$markedToDeleteIds)"
        }

        companion object {
            /**
             * Initial state: loading, with no items and not in marking mode.
             */
            val EMPTY = State(ItemsListState<Any>(emptyList(), true), null)
        }
    }
}
