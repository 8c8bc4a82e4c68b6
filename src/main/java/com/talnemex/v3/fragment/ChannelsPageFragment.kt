/*
 * Channels page on top of FilterableFragment. createPresenterWithFilters builds a
 * ChannelsPagePresenter from the ContentFilters it is given. The view pairs a pager and tab layout
 * with on-air and channel views, a filter container and a router over the host activity. The last
 * two overrides give the base access to the view's FilterView and to the filters the presenter
 * currently holds.
 */
package com.talnemex.v3.fragment

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.ChannelsPagePresenter
import com.talnemex.v3.view.FilterView
import com.talnemex.v3.view.OnAirAndChannelsView

class ChannelsPageFragment : FilterableFragment<ChannelsPagePresenter, OnAirAndChannelsView>() {
    override val layoutId: Int
        get() = LayoutIds.fragment_channels_page

    override fun createPresenterWithFilters(predefinedFilters: ContentFilters): ChannelsPagePresenter {
        return ChannelsPagePresenter(predefinedFilters)
    }

    override fun createViewWithActivity(view: View, activity: FragmentActivity): OnAirAndChannelsView {
        return OnAirAndChannelsView(
            view.findViewById(ResourceIds.pager),
            view.findViewById(ResourceIds.tab_layout),
            view.findViewById(ResourceIds.onAir),
            view.findViewById(ResourceIds.channels),
            view.findViewById(ResourceIds.filterContainer),
            RouterImpl(activity)
        )
    }

    override fun getFilterView(view: OnAirAndChannelsView): FilterView = view.filter

    /**
     * Returns the presenter's current filters rather than the predefined ones passed at creation.
     */
    override fun getContentFilters(presenter: ChannelsPagePresenter) = presenter.getFilters()
}
