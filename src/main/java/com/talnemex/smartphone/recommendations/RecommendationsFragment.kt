/*
 * Shows the user's recommendations as a paged list. PageItemFragment supplies the recommendations
 * layout, and createViewWithActivity takes the recycler view, progress bar and empty-state text
 * from it to build an ItemsListView. createMvpPresenter sets loading up through
 * GetUserRecommendations with default pagination, and onCreate forces a toolbar and sets its
 * title.
 */
package com.talnemex.smartphone.recommendations

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.talnemex.features.recommendations.GetUserRecommendations
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.fragment.PageItemFragment
import com.talnemex.v3.items.params.PaginationParams
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.ItemsListPresenter
import com.talnemex.v3.view.ItemsListView
import com.talnemex.widgets.AppCompatProgressBar
import com.talnemex.widgets.SelectiveScrollRecyclerView

class RecommendationsFragment : PageItemFragment<ItemsListPresenter, ItemsListView>() {
    override val layoutId = LayoutIds.recommendations

    override fun createViewWithActivity(view: View, activity: FragmentActivity): ItemsListView {
        val recyclerView: SelectiveScrollRecyclerView = view.findViewById(ResourceIds.resId_2131362202)
        val progress: AppCompatProgressBar = view.findViewById(ResourceIds.resId_2131362274)
        val emptyText: TextView = view.findViewById(ResourceIds.resId_2131362398)
        val router = RouterImpl(activity)

        return ItemsListView(recyclerView, progress, emptyText, router)
    }

    /**
     * The use case and a fresh PaginationParams are passed to loadItems inside also, so the
     * presenter returned here has already been asked to load.
     */
    override fun createMvpPresenter(): ItemsListPresenter {
        val itemsCase = GetUserRecommendations()
        val paginator = PaginationParams()
        return ItemsListPresenter().also {
            it.loadItems(itemsCase, paginator)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setForceToolbar(true)
        // A "title" argument overrides the default title; without arguments or without that key,
        // the recommendationsTitle string resource is shown.
        setTitle(arguments?.getString("title") ?: getString(StringIds.recommendationsTitle))
    }
}
