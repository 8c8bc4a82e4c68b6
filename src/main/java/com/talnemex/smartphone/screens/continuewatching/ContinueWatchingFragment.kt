/*
 * Hosts the continue-watching screen by creating the presenter and the view, handing the view a
 * router and a title taken from the "title" argument or a default string. It turns on an options
 * menu with a forced toolbar. It hides every menu item already present, inflates its own menu and
 * passes that menu to the view, which wires the edit and delete actions. As a Validatable it
 * reports validity through the presenter's clearMarkedIds.
 */
package com.talnemex.smartphone.screens.continuewatching

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.MenuIds
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.fragment.PageItemFragment
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.utils.Validatable

class ContinueWatchingFragment :
    PageItemFragment<ContinueWatchingPresenter, ContinueWatchingView>(), Validatable {

    override val layoutId: Int
        get() = LayoutIds.fragmentContinueWatching

    override fun createMvpPresenter(): ContinueWatchingPresenter = ContinueWatchingPresenter()

    override fun createViewWithActivity(view: View, activity: FragmentActivity): ContinueWatchingView =
        ContinueWatchingView(
            view,
            RouterImpl(activity),
            arguments?.getString("title") ?: getString(StringIds.continueWatchingTitle)
        )

    /**
     * False when no presenter is attached; otherwise whatever clearMarkedIds returns.
     */
    override val isValid: Boolean get() = presenter?.clearMarkedIds() ?: false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        setForceToolbar(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Hides items already in the menu, such as those added by super, so only this screen's
        // entries stay visible.
        for (i in 0 until menu.size()) {
            menu.getItem(i).isVisible = false
        }

        inflater.inflate(MenuIds.continueWatching, menu)

        mvpLifecycle.getView()?.setupMenu(menu)
    }
}
