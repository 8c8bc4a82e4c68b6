/*
 * Shows the main menu as one scrolling list and forwards the user's actions on it to the
 * presenter. A DiffAdapter maps four item types (menu header, profile items, route items and a
 * placeholder) to their view holders. The adapter is attached to the RecyclerView in the
 * constructor, so the view is ready before any call to setItems. setItems flattens a ProfileHolder
 * into the adapter's list. Other members give the presenter the router and PIN-code validator,
 * prune stored presenters and close the drawer.
 */
package com.talnemex.v3.view

import com.talnemex.difflist.register
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.v3.contract.MainMenuPresenterApi
import com.talnemex.v3.contract.MainMenuView2
import ui.main.menu.model.ListItems
import ui.main.menu.model.ProfileHolder
import app.ui.holders.AvatarViewHolder
import app.ui.holders.LetterAvatarViewHolder
import app.ui.holders.ProfileViewHolder
import com.talnemex.activity.DrawerActivity
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.DefaultViewHolder
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.presenterstore.PresenterStore
import com.talnemex.smartphone.LayoutIds
import com.talnemex.v3.items.MenuHeader
import com.talnemex.v3.items.PlaceholderItem
import com.talnemex.v3.navigation.Router

class MainMenuView(
    private val activity: FragmentActivity,
    private val router: Router,
    list: RecyclerView
) : MvpView<MainMenuPresenterApi>(), MainMenuView2 {

    private val pinCodeValidator = PinCodeValidatorView(activity.supportFragmentManager)

    /**
     * Shared by profile and route rows, so both kinds report clicks the same way; presenter is
     * null-checked, so clicks while no presenter is attached are ignored.
     */
    private val onItemClick: (ListItems) -> Unit = { model -> presenter?.onMenuItemClick(model) }

    private val adapter = DiffAdapter.create {
        register<MenuHeader>(LayoutIds.itemMenuHeader) {
            // The three lambdas forward header events to the presenter, each dropped while no
            // presenter is attached.
            ProfileViewHolder(
                it,
                { presenter?.stopProfileObserving() },
                { presenter?.onEditProfileClick() },
                { presenter?.onScreenShown() }
            )
        }
        register<ListItems.MenuProfileItem>(LayoutIds.itemMenuProfile) { AvatarViewHolder(it, onItemClick) }
        register<ListItems.MenuRouteItem>(LayoutIds.itemMenuRoute) { LetterAvatarViewHolder(it, onItemClick) }
        register<PlaceholderItem>(LayoutIds.itemMenuPlaceholder) { DefaultViewHolder(it) }
    }

    /**
     * A single instance is reused across setItems calls, so the list holds the same object
     * whenever the separator appears.
     */
    private val placeholderItem = PlaceholderItem()

    init {
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = adapter
    }

    override fun setItems(state: ProfileHolder) {
        val items = mutableListOf<Any?>()
        items.add(state.header)
        items.addAll(state.primaryItems)
        // The placeholder separates both sections only when both have items
        items.add(placeholderItem.takeIf { state.primaryItems.isNotEmpty() && state.secondaryItems.isNotEmpty() })
        items.addAll(state.secondaryItems)

        // filterNotNull drops the placeholder slot when takeIf gave null, and also any null entry
        // among the added items. For example, two primary items and no secondary items give
        // header, p1, p2 with no separator.
        adapter.setItems(items.filterNotNull())
    }

    override fun getRouter() = router

    override fun getPinCodeValidator(): PinCodeValidatorView {
        return pinCodeValidator
    }

    override fun clearPresentersPersistenceIfNeed(state: ProfileHolder) {
        // The predicate is true only for keys found in neither the primary nor the secondary
        // items.
        PresenterStore.clearActivityPresenters(activity) { key ->
            !(state.primaryItems.contains(key) || state.secondaryItems.contains(key))
        }
    }

    override fun exitIfPossible() {
        val hostActivity = activity
        // Does nothing when the activity is finishing or is not a DrawerActivity.
        if (!hostActivity.isFinishing && hostActivity is DrawerActivity) {
            hostActivity.closeDrawer()
        }
    }
}
