/*
 * Filterable list screen: concrete subclasses only supply the presenter. This class inflates the
 * filterable list layout and builds an ItemsFilterView from it. It also ties both the filter
 * submenu and the saved filter state to the presenter's filterPresenter.
 */
package com.talnemex.v3.fragment

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.FilterableListPresenter
import com.talnemex.v3.view.FilterView
import com.talnemex.v3.view.ItemsFilterView

abstract class FilterableListFragment : FilterableFragment<FilterableListPresenter, ItemsFilterView>() {
    override val layoutId: Int = LayoutIds.fragment_filterable_list

    override fun createViewWithActivity(view: View, activity: FragmentActivity): ItemsFilterView {
        return ItemsFilterView(
            filterContainer = view.findViewById(ResourceIds.filter),
            list = view.findViewById(ResourceIds.list),
            offlineLabel = view.findViewById(ResourceIds.offline),
            loadingIndicator = view.findViewById(ResourceIds.progress_indicator),
            loadingErrorIndicator = view.findViewById(ResourceIds.empty_placeholder),
            router = RouterImpl(activity)
        )
    }

    override fun getFilterView(view: ItemsFilterView): FilterView = view.getFilter()

    /**
     * These are the filters FilterableFragment stores in the activity intent on pause and later
     * passes back into createPresenterWithFilters.
     */
    override fun getContentFilters(presenter: FilterableListPresenter): ContentFilters = presenter.filterPresenter.filters
}
