/*
 * Shows the user's favourite movies as a list with loading and offline states, and opens items
 * through a router on the host activity. The screen title can be supplied through the optional
 * "title" argument.
 */
package com.talnemex.v3.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.FavoriteMoviesPresenter
import com.talnemex.v3.view.ItemsListView

class FavoriteMoviesFragment : PageItemFragment<FavoriteMoviesPresenter, ItemsListView>() {
    override val layoutId: Int = LayoutIds.fragment_favorites_list

    /**
     * The presenter takes no arguments, so apart from the title nothing in the bundle affects this
     * screen.
     */
    override fun createMvpPresenter(): FavoriteMoviesPresenter = FavoriteMoviesPresenter()

    override fun createViewWithActivity(view: View, activity: FragmentActivity): ItemsListView {
        return ItemsListView(
            list = view.findViewById(ResourceIds.list),
            loadingIndicator = view.findViewById(ResourceIds.progress_indicator),
            offlineLabel = view.findViewById(ResourceIds.offline),
            router = RouterImpl(activity)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setForceToolbar(true)
        // A "title" argument overrides the title; if it or the whole bundle is missing, the
        // movies_favorites string is used.
        setTitle(arguments?.getString("title") ?: getString(StringIds.movies_favorites))
    }
}
