/*
 * TV guide page built on FilterableFragment. It creates a TvGuidePagePresenter seeded with
 * predefined filters and a FilterAndGuideView that navigates through a router bound to the
 * activity. It also tells the base class where the filter view and the current filters live.
 */
package com.talnemex.fragment

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.smartphone.R
import com.talnemex.v3.fragment.FilterableFragment
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.TvGuidePagePresenter
import com.talnemex.v3.view.FilterAndGuideView
import com.talnemex.v3.view.FilterView

class TvGuideFragment : FilterableFragment<TvGuidePagePresenter, FilterAndGuideView>() {

    override val layoutId: Int = R.layout.f_tv_guide

    /**
     * The filters passed in become the presenter's starting filter set.
     */
    override fun createPresenterWithFilters(predefinedFilters: ContentFilters) =
        TvGuidePagePresenter(predefinedFilters)

    override fun createViewWithActivity(view: View, activity: FragmentActivity): FilterAndGuideView =
        FilterAndGuideView(view, RouterImpl(activity))

    /**
     * Both accessors reach into the composite view and presenter for their filter parts.
     */
    override fun getFilterView(view: FilterAndGuideView): FilterView = view.filterView
    override fun getContentFilters(presenter: TvGuidePagePresenter): ContentFilters =
        presenter.filterPresenter.filters
}
