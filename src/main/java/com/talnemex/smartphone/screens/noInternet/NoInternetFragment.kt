/*
 * Fragment shown when there is no connection. It supplies its layout and presenter, and a view
 * bound to a router for the hosting activity. It also sets the page title and hides one menu item.
 */
package com.talnemex.smartphone.screens.noInternet

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.fragment.PageItemFragment
import com.talnemex.v3.navigation.RouterImpl

class NoInternetFragment : PageItemFragment<NoInternetScreenPresenter, NoInternetView>() {
    override val layoutId = LayoutIds.fragmentNoInternet

    override fun createMvpPresenter() = NoInternetScreenPresenter()

    override fun createViewWithActivity(rootView: View, activity: FragmentActivity) =
        NoInternetView(RouterImpl(activity), rootView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true)
        setTitle(StringIds.noInternetTitle)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Expects the item to be in the menu by this point, because findItem returns null
        // otherwise and this call would throw.
        menu.findItem(ResourceIds.hiddenMenuItem).setVisible(false)
    }
}
